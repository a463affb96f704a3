package app.welcome

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R

/** The first onboarding screen: the app's name and what it does. */
class WelcomeController : BaseBottomSheetFragment(null) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_welcome, container, false)
}
