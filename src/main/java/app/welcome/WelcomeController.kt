package app.welcome

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.auth.LoginPhoneFragment
import app.navigation.RouterNavigator
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R
import javax.inject.Inject

/** The first onboarding screen: the app's name and what it does, and on to the phone to sign in with. */
class WelcomeController : BaseBottomSheetFragment(null) {

    @Inject lateinit var navigator: RouterNavigator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_welcome, container, false)

    override fun onViewCreated(view: View) {
        view.findViewById<View>(R.id.getStartedButton).setOnClickListener {
            router.pushController(navigator.applyHorizontalTransition(LoginPhoneFragment()))
        }
    }
}
