package app

import io.parking.core.ui.activities.main.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts the stand-in server and MainActivity under Robolectric, the
 * app's host here, and prints what its screen shows. Not a test (no asserts); surefire runs it only
 * when named.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("== ${activity.javaClass.simpleName} shows:")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }
    }
}
