/*
 * Drives the onboarding activity and two dialogs under Robolectric against the server held by
 * ServerRule. It covers a phone login that asks for a code, a refused phone, the app-rating prompt
 * and saving SMS receipt settings. Each test waits with idleUntil for a visible result and then,
 * where needed, reads the server's or the repository's state.
 */
package app

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.di.Injector
import app.review.AppReviewDialogFragment
import app.user.viewmodel.SmsPreferencesFragment
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Status
import io.parking.core.data.user.SmsPreferences
import io.parking.core.ui.activities.onboarding.OnBoardingActivity
import io.parking.core.ui.widgets.LoadingButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun aPhoneFromTheLauncherGetsItsCodeThenTheCodeScreen() {
        val activity = codeRequestedFor("17325550100")
        idleUntil { activity.findViewById<View>(R.id.codeInput) }
        // The code is looked up under the plus-prefixed number, so this passes only if the entered
        // 17325550100 reached the server as +17325550100. The lookup is locked on the server
        // object, the same lock signUp takes when it reads codes.
        assertTrue(synchronized(serverRule.server) { serverRule.server.auth.codes.containsKey("+17325550100") })
    }

    @Test
    fun aRejectedPhoneShowsTheErrorAndStays() {
        val activity = codeRequestedFor("12")
        // The number 12 is expected to be refused. The test waits for the generic error text and
        // then checks that the code screen never appeared.
        idleUntil { visibleTexts(activity.window.decorView).takeIf { "Something went wrong on our side. Try again." in it } }
        assertEquals(null, activity.findViewById<View>(R.id.codeInput))
    }

    private fun codeRequestedFor(phone: String): AppCompatActivity {
        val intent = Intent(Intent.ACTION_MAIN).putExtra("loginId", phone).putExtra("authMethod", "PHONE")
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java, intent).setup().get()
        // The intent extras give the screen the phone and the method, and the click on the
        // LoadingButton's inner button starts the request.
        activity.findViewById<LoadingButton>(R.id.loadingButton).button!!.performClick()
        return activity
    }

    @Test
    fun ratingTheAppOpensItsListingAndClosesThePrompt() {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        show(activity, AppReviewDialogFragment.newInstance(7L), "APP_REVIEW_DIALOG_FRAGMENT")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }

        // The positive button should start a view intent for this package's store listing and
        // dismiss the dialog, which removes the fragment under its tag.
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("APP_REVIEW_DIALOG_FRAGMENT"))
    }

    @Test
    fun smsReceiptsAreTurnedOnForThePhoneGiven() {
        signUp(serverRule.server)
        // The stored phone is set before the fragment is created, so the form is expected to show
        // it, and the wait below checks exactly that.
        Injector.component.userSettingsProvider().userPhone = "7325550100"
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        val fragment = SmsPreferencesFragment.newInstance(1L)
        show(activity, fragment, "SMS_PREFERENCES_FRAGMENT")
        val view = fragment.requireView()
        idleUntil { view.findViewById<EditText>(R.id.phoneInput).text.toString().takeIf { it == "7325550100" } }

        view.findViewById<CompoundButton>(R.id.smsReceiptsSwitch).isChecked = true
        view.findViewById<LoadingButton>(R.id.saveButton).button!!.performClick()
        // Saving counts as done once the fragment is no longer added.
        idleUntil { true.takeIf { !fragment.isAdded } }

        // Reloads the user, waits for a successful result and then checks that receipts were
        // turned on while reminders stayed off.
        val user = Recorder(Injector.component.userRepository().load(true)).await { it.status == Status.SUCCESS }.data!!
        assertEquals(SmsPreferences.ENABLED, user.userSettings!!.smsReceiptPrefs)
        assertEquals(SmsPreferences.DISABLED, user.userSettings!!.smsReminderPrefs)
    }

    private fun show(activity: AppCompatActivity, fragment: Fragment, tag: String) {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, tag).commitNow()
    }
}
