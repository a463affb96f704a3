/*
 * Holds the settings for encodeBase64. Construction throws IllegalStateException unless
 * minSideSize is positive and compressQuality is in 0..100.
 */
package image.encode

data class BitmapEncodeOptions(
    val minSideSize: Int,
    val compressQuality: Int
) {

    init {
        check(minSideSize > 0) {
            "minSideSize should be greater than 0!"
        }
        check(compressQuality in 0..100) {
            "Compress quality should be in [0..100] range!"
        }
    }

}
