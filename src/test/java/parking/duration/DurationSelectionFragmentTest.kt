/*
 * Clicks the plus and minus buttons of a duration fragment's hour and minute selectors and picks
 * numbers in its selection dialogs, checking the minutes held by its value LiveData after each
 * step. The expected values show that minute steps move between increments and that hour steps
 * move by 60 minutes while staying within the increments. They also show that a dialog pick
 * replaces only the hours or only the minutes.
 */
package parking.duration

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import androidx.appcompat.app.AppCompatActivity
import com.passportparking.mobile.asburypark.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DurationSelectionFragmentTest {

    // Every quarter hour up to three hours, unless a test opens its own increments.
    private var increments = IntArray(12) { (it + 1) * 15 }

    /**
     * Created on first use, so a test that assigns increments before touching the fragment gets
     * its own list. It is committed at once into a set-up activity's content view, and the looper
     * is then idled so that work queued while adding it has run before the first read.
     */
    private val fragment by lazy {
        DurationSelectionFragment.newInstance(increments, null, false).also {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
            idle()
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Both selectors use the same button ids, so the button is looked up inside the chosen
     * selector container. The value is read only after idling.
     */
    private fun tap(selector: Int, button: Int): Int? {
        fragment.requireView().findViewById<View>(selector).findViewById<View>(button).performClick()
        idle()
        return fragment.getValueLiveData().value
    }

    @Test
    fun plusAndMinusStepByIncrementOrHourWithinTheBounds() {
        assertEquals(15, fragment.getValueLiveData().value)
        assertEquals(30, tap(R.id.v_minuteSelectorContainer, R.id.v_rightActionButton))
        assertEquals(90, tap(R.id.v_hourSelectorContainer, R.id.v_rightActionButton))
        assertEquals(150, tap(R.id.v_hourSelectorContainer, R.id.v_rightActionButton))
        // 210 is past the last increment: the most one may buy.
        assertEquals(180, tap(R.id.v_hourSelectorContainer, R.id.v_rightActionButton))
        assertEquals(165, tap(R.id.v_minuteSelectorContainer, R.id.v_leftActionButton))
        assertEquals(105, tap(R.id.v_hourSelectorContainer, R.id.v_leftActionButton))
    }

    @Test
    fun anHourLessThatIsNoIncrementLandsOnTheNearestBelowIt() {
        increments = intArrayOf(30, 60, 120, 240)
        // Starting from the first increment, 30, three minute steps go to 60, 120 and 240.
        repeat(3) { tap(R.id.v_minuteSelectorContainer, R.id.v_rightActionButton) }
        // 180 is no increment.
        assertEquals(120, tap(R.id.v_hourSelectorContainer, R.id.v_leftActionButton))
    }

    /**
     * The dialog is cancelled rather than confirmed, and the assertions below expect the picked
     * number to be applied anyway. The picker is set to the index of the wanted text among its
     * displayed values.
     */
    private fun pickInDialog(selector: Int, picked: String): Int? {
        fragment.requireView().findViewById<View>(selector).findViewById<View>(R.id.v_selectDurationButton).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val picker = dialog.findViewById<NumberPicker>(R.id.numberPicker)
        picker.value = picker.displayedValues.indexOf(picked)
        dialog.cancel()
        idle()
        return fragment.getValueLiveData().value
    }

    @Test
    fun fewerHoursOrMinutesPickedInTheDialogsKeepTheOtherPart() {
        tap(R.id.v_hourSelectorContainer, R.id.v_rightActionButton)
        assertEquals(135, tap(R.id.v_hourSelectorContainer, R.id.v_rightActionButton))
        // 2 h 15 with 1 hour picked is 1 h 15.
        assertEquals(75, pickInDialog(R.id.v_hourSelectorContainer, "1"))

        assertEquals(90, tap(R.id.v_minuteSelectorContainer, R.id.v_rightActionButton))
        // 1 h 30 with 0 minutes picked is 1 h 00, not one step down.
        assertEquals(60, pickInDialog(R.id.v_minuteSelectorContainer, "0"))
    }
}
