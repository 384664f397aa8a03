/*
 * About screen that takes all of its behavior from AboutBaseActivity unchanged.
 */
package com.velsavex.videolib;

import com.velsavex.corephoto.AboutBaseActivity;

public class AboutActivity extends AboutBaseActivity {
}
