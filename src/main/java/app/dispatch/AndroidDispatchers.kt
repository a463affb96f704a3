/*
 * Builds a main-thread coroutine dispatcher from a Handler on the main looper, asking for an
 * asynchronous Handler where the platform allows it. createHandler picks a route by API level: the
 * static createAsync found by reflection on P and above, a three-argument constructor found by
 * reflection from Jelly Bean up, and a plain Handler otherwise. Any exception thrown while
 * building the dispatcher is caught by runCatching, so MainDispatcher ends up null instead of
 * failing class initialisation.
 */
@file:JvmName("AndroidDispatchers")

package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

// Dispatcher bound to the main looper, or null when it cannot be created.
@JvmField
val MainDispatcher: MainDispatcherBase? = runCatching {
    // Asks for the asynchronous variant; a missing createAsync on P or later throws here, and
    // runCatching turns that into null.
    HandlerMainDispatcher(Looper.getMainLooper().createHandler(true))
}.getOrNull()

fun Looper.createHandler(async: Boolean): Handler {
    return if (async) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val method = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                )
                // The receiver is null because createAsync is static; the looper is passed as the
                // only argument.
                method.invoke(null, this) as Handler
            } else {
                try {
                    // Only NoSuchMethodException is caught, so on this route a missing constructor
                    // degrades to a plain, synchronous Handler.
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    ).newInstance(this, null, true)
                } catch (ignored: NoSuchMethodException) {
                    // Constructor not found. Fall back to non-async constructor.
                    Handler(this)
                }

            }
        } else {
            Handler(this)
        }
    } else {
        Handler(this)
    }
}
