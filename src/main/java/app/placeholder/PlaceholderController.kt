package app.placeholder

import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Coming soon: its screen in its plainest form, a titled toolbar. */
class PlaceholderController : PlainScreenController(null, R.string.placeholder_title, backButton = false)
