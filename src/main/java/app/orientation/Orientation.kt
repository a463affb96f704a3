/*
 * Two screen orientations, each carrying a lowercase string in rawValue.
 */
package app.orientation

enum class Orientation(val rawValue: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape");
}
