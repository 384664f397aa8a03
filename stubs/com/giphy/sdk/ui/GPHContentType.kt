// Stand-in for the Giphy UI SDK (a server-backed service, not served here): the content kinds the
// editor asks the picker for.
package com.giphy.sdk.ui

enum class GPHContentType {
    gif, sticker, text, emoji, recents
}
