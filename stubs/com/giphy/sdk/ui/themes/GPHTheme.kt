// Stand-in for the Giphy UI SDK (a server-backed service, not served here): the picker theme the
// editor chooses.
package com.giphy.sdk.ui.themes

enum class GPHTheme {
    Dark
}
