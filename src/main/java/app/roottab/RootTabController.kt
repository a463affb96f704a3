package app.roottab

import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Parking: its screen in its plainest form, a titled toolbar. */
class RootTabController : PlainScreenController(null, R.string.root_tab_title, backButton = false)
