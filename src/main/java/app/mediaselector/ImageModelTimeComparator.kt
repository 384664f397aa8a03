/*
 * Orders ImageModel items by ascending modification value, using the difference of the two values
 * narrowed to Int; callers share one companion instance.
 */
package app.mediaselector

import app.media.model.ImageModel

/**
 * Orders ImageModel items by date modified (ascending).
 */
internal class ImageModelTimeComparator : Comparator<ImageModel> {
    override fun compare(a: ImageModel, b: ImageModel): Int {
        return (a.getDateModified() - b.getDateModified()).toInt()
    }

    companion object {
        val instance = ImageModelTimeComparator()
    }
}
