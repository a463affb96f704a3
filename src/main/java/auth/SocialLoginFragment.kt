package auth

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Sign-in by phone or a social account: its screen in its plainest form, a titled toolbar. */
class SocialLoginFragment(args: Bundle?) : PlainScreenController(args, R.string.social_login_title) {

    companion object {
        fun newInstance(fbAvailable: Boolean): SocialLoginFragment =
            SocialLoginFragment(Bundle().apply {
                putBoolean("fbAvailable", fbAvailable)
            })
    }
}
