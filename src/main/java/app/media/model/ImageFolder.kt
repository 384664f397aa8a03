/*
 * Groups image models under one bucket id and name, and answers bounds-checked lookups and counts.
 */
package app.media.model

//目录
class ImageFolder : Comparable<ImageFolder> {

    private val images: MutableList<ImageModel> = ArrayList<ImageModel>()
    var bucketName: String? = null
    private var bucketId = 0

    fun addImage(image: ImageModel) {
        images.add(image)
    }

    /**
     * Larger folders sort first. A folder with 5 images compared against one with 2 gives 2 - 5 =
     * -3, so it comes before.
     */
    override operator fun compareTo(other: ImageFolder): Int {
        return other.images.size - images.size
    }

    fun getBucketId(): Int {
        return bucketId
    }

    fun setBucketId(bucketId: Int) {
        this.bucketId = bucketId
    }

    fun getImage(position: Int): ImageModel? {
        // Negative or too-large positions return null instead of throwing.
        return if (position < 0 || position >= images.size) null else images.get(position)
    }

    val imageCount: Int get() {
        return images.size
    }
}
