/*
 * Starts the onboarding screen with login extras, or opens this app's store listing, from an
 * Activity the caller supplies. Both methods throw IllegalStateException from checkNotNull when
 * the activity is null, before any intent is built.
 */
package app.navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.auth.AuthService
import io.parking.core.ui.activities.onboarding.OnBoardingActivity

class OnboardingLauncher {

    /**
     * Each argument becomes an intent extra keyed by its parameter name. authMethod is stored as
     * its enum name string, so the receiver must map it back with valueOf. The defaults send an
     * empty loginId and token and the PHONE method.
     */
    fun launchOnboardingWithLogin(
        activity: Activity?,
        fbAvailable: Boolean,
        skipToPin: Boolean,
        loginId: String = "",
        authMethod: AuthService.Method = AuthService.Method.PHONE,
        token: String = ""
    ) {
        checkNotNull(activity) { "Activity cannot be null!" }
        val intent = Intent(activity, OnBoardingActivity::class.java).apply {
            putExtra("fbAvailable", fbAvailable)
            putExtra("skipToPin", skipToPin)
            putExtra("loginId", loginId)
            putExtra("authMethod", authMethod.name)
            putExtra("token", token)
        }
        activity.startActivity(intent)
        // finish() follows startActivity so the caller leaves the back stack.
        // overridePendingTransition must run after both calls; it gives the incoming screen no
        // animation (0) and fades the outgoing one.
        activity.finish()
        activity.overridePendingTransition(0, R.anim.activity_fade)
    }
    /*
     * Opens the app's Play Store listing, falling back to the web page when no market app handles it.
     */
    fun openPlayStoreListing(activity: Activity?) {
        checkNotNull(activity) { "Activity cannot be null!" }
        // The running app's own package name is used, so both URIs point at this application's
        // listing.
        val pkg = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$pkg")
                )
            )
        }
    }
}
