/*
 * Drives the onboarding flow in OnBoardingActivity against the ServerRule server. A new user signs
 * in with the code the server recorded and passes the terms, and a returning user signs in by PIN.
 * An intent that carries a token opens directly on the PIN step. Other tests cover a rejected
 * code, buying a wallet during onboarding, and the terms screen that RouterNavigator opens. signIn
 * is the shared path: it taps through the welcome, phone and code steps, and waits with idleUntil
 * for each view, because each step appears only after the previous step's asynchronous work.
 * Results are checked on the started intent, the stored ID token and the server's own records,
 * which are read under synchronized(server).
 */
package app

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.di.Injector
import app.navigation.RouterNavigator
import com.bluelinelabs.conductor.Conductor
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.auth.Token
import io.parking.core.ui.activities.onboarding.OnBoardingActivity
import io.parking.core.ui.scenes.pager.PagerActivity
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.payment.PaymentSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wallet.PreferencesStore

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @get:Rule
    val serverRule = ServerRule()

    private val server get() = serverRule.server

    /**
     * Each access builds a new PreferencesStore over the app's "parking" shared preferences. Tests
     * set isTermsApproved through it before signing in a user who already exists.
     */
    private val store get() = PreferencesStore(RuntimeEnvironment.getApplication().getSharedPreferences("parking", Context.MODE_PRIVATE))

    /** Welcome, the phone, then the code the server sent (or [code]) and [pin]. */
    private fun signIn(pin: String = "1234", code: String? = null): AppCompatActivity {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.getStartedButton).performClick()
        // The phone step appears only after the click has been handled, so the field is polled for
        // instead of looked up at once.
        val phone = idleUntil { activity.findViewById<EditText>(R.id.phoneInput) }
        phone.setText("17325550123")
        (phone.parent as View).findViewById<LoadingButton>(R.id.loadingButton).button!!.performClick()
        val codeInput = idleUntil { activity.findViewById<EditText>(R.id.codeInput) }
        // Without an explicit code, the test reads the code the server issued for this number from
        // server.auth.codes; getValue throws if no code was recorded, which means the phone
        // request never reached the server.
        codeInput.setText(code ?: synchronized(server) { server.auth.codes.getValue("+17325550123") })
        activity.findViewById<EditText>(R.id.pinInput).setText(pin)
        (codeInput.parent as View).findViewById<LoadingButton>(R.id.loadingButton).button!!.performClick()
        return activity
    }

    /**
     * Polls until the activity asks to start another activity, then returns that activity's class
     * name; idleUntil fails after ten seconds if nothing is started.
     */
    private fun startedScreen(activity: AppCompatActivity) = idleUntil { shadowOf(activity).nextStartedActivity }.component?.className

    /**
     * A user counts as signed in once the token repository holds an ID token.
     */
    private fun signedIn() = Injector.component.tokenRepository().load(Token.Type.ID).blockingGet() != null

    @Test
    fun aNewUserSignsInByCodeThroughTheTermsToThePager() {
        // With no offers on the server, the terms lead straight to the pager instead of a wallet
        // step.
        synchronized(server) { server.sessionStore.offers.clear() }
        val activity = signIn()
        val accept = idleUntil { activity.findViewById<LoadingButton>(R.id.acceptButton) }
        assertTrue("Accept the terms of use" in visibleTexts(accept.rootView))
        accept.button!!.performClick()

        assertEquals(PagerActivity::class.java.name, startedScreen(activity))
        assertTrue(signedIn())
        // single() requires the server to hold exactly one user, and that user carries the entered
        // number in international form with a plus sign.
        assertEquals("+17325550123", server.auth.users.values.single()["phone"].asString)
    }

    @Test
    fun aReturningUserSignsInByPinToThePager() {
        signUp(server, "+17325550123", "4321")
        // Clearing the tokens signs the app out while the account stays on the server, so this
        // sign-in finds an existing user.
        Injector.component.tokenRepository().clear().blockingAwait()
        store.isTermsApproved = true
        val activity = signIn(pin = "4321")

        assertEquals(PagerActivity::class.java.name, startedScreen(activity))
        assertTrue(signedIn())
    }

    @Test
    fun theLaunchersTokenOpensThePinStep() {
        signUp(server, "+17325550123", "4321")
        store.isTermsApproved = true
        // The token that sign-up confirmed is the one a launcher would pass; single() requires
        // that sign-up confirmed exactly one token.
        val token = synchronized(server) { server.auth.confirmed.keys.single() }
        // loginId carries the number without its plus sign, unlike the form the server stores.
        val intent = Intent(Intent.ACTION_MAIN).putExtra("skipToPin", true).putExtra("loginId", "17325550123").putExtra("token", token)
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java, intent).setup().get()
        // The code input stays hidden because the token takes the place of the code step.
        assertFalse(activity.findViewById<View>(R.id.codeInput).isShown)
        activity.findViewById<EditText>(R.id.pinInput).setText("4321")
        activity.findViewById<LoadingButton>(R.id.loadingButton).button!!.performClick()

        assertEquals(PagerActivity::class.java.name, startedScreen(activity))
    }

    @Test
    fun aWrongCodeShowsTheServersMessageAndStays() {
        val activity = signIn(code = "000000")
        // The error text arrives with the server's reply, so the test waits for it instead of
        // asserting at once.
        idleUntil { visibleTexts(activity.window.decorView).takeIf { "Invalid code" in it } }
        assertTrue(activity.findViewById<View>(R.id.codeInput).isShown)
        // A rejected code creates no account on the server.
        assertTrue(server.auth.users.isEmpty())
    }

    @Test
    fun aNewUserBuysAWalletInTheOnboardingThenGoesOnToThePager() {
        val activity = signIn()
        val accept = idleUntil { activity.findViewById<LoadingButton>(R.id.acceptButton) }
        // The card is added after the code step has created the user and before the terms are
        // accepted, so it exists when the wallet step loads.
        val card = addCard(server, server.auth.users.keys.single())
        accept.button!!.performClick()

        val selector = idleUntil { activity.findViewById<PaymentSelector>(R.id.paymentSelector)?.takeIf { it.paymentItem != null } }
        assertTrue("Bayview Wallet" in visibleTexts(activity.window.decorView))
        (selector.parent as View).findViewById<LoadingButton>(R.id.continueButton).button!!.performClick()
        // Continuing from the selector leads to a fee screen, found through its fee view, and that
        // screen has its own continue button.
        val fees = idleUntil { activity.findViewById<View>(R.id.feeView) }
        (fees.parent as View).findViewById<LoadingButton>(R.id.continueButton).button!!.performClick()

        assertEquals(PagerActivity::class.java.name, startedScreen(activity))
        // The single wallet on the server is paid with the card added above.
        assertEquals(card, synchronized(server) { server.sessionStore.wallets.values.single().card!!["id"].asLong })
    }

    /** The terms screen as RouterNavigator opens it on the onboarding's router. */
    private fun termsScreen(): AppCompatActivity {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        // Attaches a Conductor router to the activity's container and lets RouterNavigator push
        // the terms screen onto it, so the test starts on the terms without signing in.
        RouterNavigator().openTermsScreen(Conductor.attachRouter(activity, activity.findViewById(R.id.container), null))
        return activity
    }

    @Test
    fun backFromADocumentShowsTheLinksAndAcceptAgain() {
        val activity = termsScreen()
        // The link can be used only once its click listener is set, so waiting for the view alone
        // is not enough.
        val termsLink = idleUntil { activity.findViewById<View>(R.id.termsLink)?.takeIf { it.hasOnClickListeners() } }
        termsLink.performClick()
        // Back is pressed only after the document has replaced the terms screen, which is when the
        // link is detached.
        idleUntil { true.takeIf { !termsLink.isAttachedToWindow } }
        activity.onBackPressed()

        // Back must bring back both links and the accept button together, not a partial screen.
        idleUntil { visibleTexts(activity.window.decorView).takeIf { it.containsAll(listOf("Terms of use", "Privacy policy", "Accept")) } }
        activity.findViewById<LoadingButton>(R.id.acceptButton).button!!.performClick()
        assertEquals(PagerActivity::class.java.name, startedScreen(activity))
    }

    @Test
    fun acceptingThePrivacyReviewGoesOn() {
        signUp(server)
        store.isTermsApproved = true
        val activity = termsScreen()
        idleUntil { activity.findViewById<LoadingButton>(R.id.acceptButton) }.button!!.performClick()
        // After the terms, a second step asks to accept the privacy policy. The earlier lookup can
        // still find the first button, so this wait checks the button's text.
        val accept = idleUntil { activity.findViewById<LoadingButton>(R.id.acceptButton)?.takeIf { it.button?.text == "Accept the privacy policy" } }
        accept.button!!.performClick()

        // Accepting both steps leads on to the screen that offers Sign in.
        idleUntil { visibleTexts(activity.window.decorView).takeIf { "Sign in" in it } }
    }
}
