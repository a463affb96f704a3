package app.orientation

/** Reads the current screen orientation. */
interface OrientationReader {
    fun read(): Orientation
}
