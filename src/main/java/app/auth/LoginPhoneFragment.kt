/*
 * Prefills the phone field from the view model and mirrors the view model's loading and error
 * LiveData onto the button and the field. Each button click requests a code for the field's
 * current text. Once the request reports true, the phone and country ISO are stored on the view
 * model and the onboarding handler opens the next screen.
 */
package app.auth

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.auth.LoginPhoneViewModel.ErrorType
import app.extensions.addDisposable
import app.onboarding.OnBoardingNavigationEventHandler
import app.preferences.Preferences
import app.ui.base.BaseBottomSheetFragment
import com.jakewharton.rxbinding2.view.clicks
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoadingButton
import javax.inject.Inject

/** The phone screen: the number a sign-in code goes to; once it went out, on to the code. */
class LoginPhoneFragment : BaseBottomSheetFragment(null) {

    @Inject lateinit var viewModel: LoginPhoneViewModel
    @Inject lateinit var onBoardingNavigationHandler: OnBoardingNavigationEventHandler

    override fun screenName() = "login_phone_screen"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_login_phone, container, false)

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        setupToolbar(view.findViewById(R.id.toolbar))
        val field = view.findViewById<EditText>(R.id.phoneInput)
        val button = view.findViewById<LoadingButton>(R.id.loadingButton)
        field.setText(viewModel.userPhone)
        viewModel.loadingLiveData.observe(this) { button.setLoading(it ?: false) }
        viewModel.errorLiveData.observe(this) {
            when (it) {
                ErrorType.INPUT -> field.error = getString(R.string.error_phone_invalid)
                ErrorType.SERVER -> handleServerError()
                // A null error clears any message left on the field.
                null -> field.error = null
            }
        }
        compositeDisposable.addDisposable(button.button?.clicks()?.subscribe { submitPhone(field.text.toString()) })
    }

    private fun submitPhone(phone: String) {
        // The stored ISO is used, or the device's country code when it is empty. It is taken
        // before the request so it is saved together with the phone. activity!! throws if the
        // screen is detached.
        val iso = viewModel.userIso.ifEmpty { Preferences(activity!!).countryCode }
        viewModel.requestCode(phone).observe(this) {
            // Null or false leaves the user on this screen with nothing stored.
            if (it == true) {
                viewModel.userPhone = phone
                viewModel.userIso = iso
                analytics.logEvent("login_type_phone")
                onBoardingNavigationHandler.openNextScreen(router, phone, iso)
            }
        }
    }
}
