/*
 * Maps the application's current configuration orientation onto Orientation, throwing for any code
 * other than landscape or portrait.
 */
package app.orientation

import android.app.Application
import android.content.res.Configuration

class ApplicationOrientationReader(private val application: Application) : OrientationReader {
    override fun read(): Orientation {
        // Read on every call, so the result follows configuration changes; ORIENTATION_UNDEFINED
        // or ORIENTATION_SQUARE reach the throwing branch.
        return when (val orientation = application.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> Orientation.LANDSCAPE
            Configuration.ORIENTATION_PORTRAIT -> Orientation.PORTRAIT
            else -> throw IllegalStateException("Unknown android orientation code (= $orientation)")
        }
    }
}
