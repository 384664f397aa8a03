/*
 * Collage video service with no changes; VideoCollageApp registers it as collageVideoService.
 */
package com.velsavex.videocollage.service;

import app.collage.video.CollageVideoService2;

public class CollageVideoService extends CollageVideoService2 {
}
