package app.account

import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Account: its screen in its plainest form, a titled toolbar. */
class AccountController : PlainScreenController(null, R.string.account_title, backButton = false)
