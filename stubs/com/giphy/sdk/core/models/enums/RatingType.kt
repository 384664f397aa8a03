// Stand-in for the Giphy SDK (a server-backed service, not served here): the content rating the
// editor asks for.
package com.giphy.sdk.core.models.enums

enum class RatingType {
    g
}
