package app.faq

import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** FAQ: its screen in its plainest form, a titled toolbar. */
class FaqController : PlainScreenController(null, R.string.faq_title)
