/*
 * Bottom sheet that requests a login code for a phone number passed in its arguments and moves
 * onboarding forward once the code is sent. newInstance stores the phone and ISO in a Bundle.
 * onViewCreated binds the loading button and the error stream from ReceiveCodeViewModel. Each
 * button click then calls submitPhone, which observes a fresh requestCode LiveData. A true result
 * logs an analytics event and hands the phone and ISO to the navigation handler.
 */
package app.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.AnalyticsTracker
import app.auth.ReceiveCodeViewModel.ErrorType
import app.onboarding.OnBoardingNavigationEventHandler
import app.extensions.addDisposable
import com.jakewharton.rxbinding2.view.clicks
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.reObserve
import io.parking.core.ui.widgets.LoadingButton
import javax.inject.Inject

class ReceiveCodeFragment(
        args: Bundle
) : BaseBottomSheetFragment(args) {

    companion object {
        private const val PHONE_EXTRA = "PHONE"
        private const val ISO = "ISO"

        /**
         * Both values are read back from args by the same keys, in onViewCreated and
         * handleCodeResult.
         */
        fun newInstance(phone: String, iso: String): ReceiveCodeFragment {
            val args = Bundle()
            args.putString(PHONE_EXTRA, phone)
            args.putString(ISO, iso)
            return ReceiveCodeFragment(args)
        }
    }

    @Inject
    lateinit var onBoardingNavigationHandler: OnBoardingNavigationEventHandler

    @Inject
    lateinit var viewModel: ReceiveCodeViewModel

    private val screenName = "receive_code_screen"

    /**
     * A null loading state is shown as not loading.
     */
    private fun Boolean?.bindLoadingState(rootView: View) {
        rootView.findViewById<LoadingButton>(R.id.loadingButton).setLoading(this ?: false)
    }

    /**
     * Only SERVER is acted on; the null that clearError posts before each request does nothing.
     */
    private fun handleViewModelError(errorType: ErrorType?) {
        when (errorType) {
            ErrorType.SERVER -> handleServerError()
            null -> {
            }
        }
    }

    /**
     * Each call starts a new request and observes its LiveData with this fragment as lifecycle
     * owner.
     */
    private fun submitPhone(phone: String) {
        viewModel.requestCode(phone).observe(this) {
            it.handleCodeResult(phone)
        }
    }

    /**
     * Only a true result navigates; false (loading or failure) and null are ignored. The ISO falls
     * back to an empty string when absent.
     */
    private fun Boolean?.handleCodeResult(phone: String) {
        if (this == true) {
            analytics.logEvent("login_type_phone")
            onBoardingNavigationHandler.openNextScreen(
                    router,
                    phone,
                    args.getString(ISO).orEmpty()
            )
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        setupToolbar(view.findViewById(R.id.toolbar))
        viewModel.loadingLiveData.reObserve(this) {
            it.bindLoadingState(view)
        }
        viewModel.errorLiveData.observe(this) {
            handleViewModelError(it)
        }

        // Without a phone argument, the click subscription is never created, so clicks start no
        // request.
        val phone = args.getString(PHONE_EXTRA) ?: return
        compositeDisposable.addDisposable(
                view.findViewById<LoadingButton>(R.id.loadingButton).button?.clicks()?.subscribe {
                    submitPhone(phone)
                }
        )
    }

    override fun screenName() = screenName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.view_receive_code, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AnalyticsTracker.untrackScreen(this)
    }
}
