package auth

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Sign-in by email: its screen in its plainest form, a titled toolbar. */
class EmailLoginFragment(args: Bundle?) : PlainScreenController(args, R.string.email_login_title) {

    companion object {
        fun newInstance(fbAvailable: Boolean): EmailLoginFragment =
            EmailLoginFragment(Bundle().apply {
                putBoolean("fbAvailable", fbAvailable)
            })
    }
}
