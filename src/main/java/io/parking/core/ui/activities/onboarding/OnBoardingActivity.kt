package io.parking.core.ui.activities.onboarding

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.auth.LoginCodeFragment
import app.auth.ReceiveCodeFragment
import app.preferences.Preferences
import app.welcome.WelcomeController
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.auth.AuthService

/**
 * Onboarding: hosts the sign-in screens on a Conductor router, starting at the welcome screen, or
 * where the extras OnboardingLauncher writes point: the code for a phone, or the PIN for a token.
 */
class OnBoardingActivity : AppCompatActivity() {

    private lateinit var router: Router

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router)
        router = Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.container), savedInstanceState)
        if (!router.hasRootController()) {
            val loginId = intent.getStringExtra("loginId").orEmpty()
            // The method travels as its enum name (OnboardingLauncher).
            val authMethod = AuthService.Method.valueOf(intent.getStringExtra("authMethod") ?: AuthService.Method.PHONE.name)
            val root = when {
                // A code already confirmed (its token given): its PIN.
                intent.getBooleanExtra("skipToPin", false) && !intent.getStringExtra("token").isNullOrEmpty() ->
                    LoginCodeFragment.newInstance(loginId, intent.getStringExtra("token"))
                // A phone to sign in with: its code is sent from there.
                loginId.isNotEmpty() && authMethod != AuthService.Method.EMAIL ->
                    ReceiveCodeFragment.newInstance(loginId, Preferences(this).countryCode)
                else -> WelcomeController()
            }
            router.setRoot(RouterTransaction.with(root))
        }
    }

    override fun onBackPressed() {
        if (!router.handleBack()) super.onBackPressed()
    }
}
