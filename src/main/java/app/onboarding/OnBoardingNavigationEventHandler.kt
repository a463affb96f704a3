package app.onboarding

import app.auth.LoginCodeFragment
import app.navigation.RouterNavigator
import app.payment.confirm.PaymentListFragment
import app.ui.base.ConductorTransitions
import app.wallet.onboarding.PaymentDetailsOnboardingFragment
import app.wallet.onboarding.WalletOnboardingFragment
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router

/**
 * The onboarding's steps: from the sign-in code on, and from the wallet and payment setup on into
 * the app.
 */
class OnBoardingNavigationEventHandler : ConductorTransitions() {

    /** After a code went out to [phone] ([iso] its country): the code and the PIN. */
    fun openNextScreen(router: Router, phone: String, iso: String) {
        router.pushController(applyHorizontalTransition(LoginCodeFragment.newInstance(phone)))
    }

    /** Signed in: the wallet onboarding, which goes on into the app when it has nothing to do. */
    fun openApp(router: Router) {
        router.setRoot(applyHorizontalTransition(WalletOnboardingFragment()))
    }

    /** The payment methods of [paymentOptions] to pick from; the pick goes back to [target]. */
    fun openPaymentOptions(router: Router, target: Controller, paymentOptions: List<String>?) {
        val controller = PaymentListFragment.newInstance(0L, 0L, paymentOptions, null, null, false)
        controller.targetController = target
        router.pushController(applyHorizontalTransition(controller))
    }

    /** A wallet and its payment were picked: the payment details, for the [acceptedCards]. */
    fun onPaymentSelected(router: Router, acceptedCards: List<String>) {
        router.pushController(applyHorizontalTransition(PaymentDetailsOnboardingFragment.newInstance(acceptedCards)))
    }

    /** The onboarding is done: the app. */
    fun navigateToNextStep(router: Router) {
        router.activity?.let { RouterNavigator().launchPagerAndFinish(it) }
    }
}
