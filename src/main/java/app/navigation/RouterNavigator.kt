/*
 * Builds screens with their arguments and shows them through the caller's Conductor Router, plus a
 * few FragmentManager and Activity launches. Most methods choose one Router operation: setRoot
 * discards the whole back stack, pushController adds on top, and replaceTopController swaps only
 * the top entry. Transitions come either from the inherited
 * applyHorizontalTransition/applyVerticalTransition helpers or from explicit FadeChangeHandlers.
 * Bottom sheets and the nearby-zones list are placed into the container whose id is the given
 * view's id. The class keeps no state, so its methods can be called in any order.
 */
package app.navigation

import addtime.AddTimeController
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentManager
import app.account.AccountController
import app.checkout.CheckoutQuoteController
import app.country.CountrySelectionController
import app.document.DocumentNavigator
import app.document.DocumentRoute
import app.document.withTransition
import app.faq.FaqController
import app.find.parking.NearbyZonesFragment
import app.find.parking.PoiDetailBottomSheetFragment
import app.find.parking.ZoneDetailBottomSheetFragment
import app.parking.ui.SessionDetailController
import app.parkingzone.ParkingZoneController
import app.payment.confirm.ConfirmPaymentFragment
import app.payment.confirm.PaymentListFragment
import app.placeholder.PlaceholderController
import app.documents.TermsAcceptFragment
import app.review.AppReviewFragment
import app.roottab.RootTabController
import app.createsession.CreateSessionController
import app.targeted.TargetedListController
import app.ui.base.ConductorTransitions
import app.ui.cards.CardDetailsController
import app.wallet.balance.WalletBalanceController
import app.wallet.carousel.WalletCarouselController
import app.welcome.WelcomeController
import app.user.viewmodel.ReceiptController
import app.zonemap.ZoneMapController
import paypal.edit.PayPalEditFragment
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import io.parking.core.data.zone.Location
import io.parking.core.ui.activities.onboarding.OnBoardingActivity
import io.parking.core.ui.scenes.pager.PagerActivity
import javax.inject.Inject

/**
 * The class can be injected with no dependencies. The transition helpers used below are inherited
 * from ConductorTransitions.
 */
class RouterNavigator @Inject constructor() : ConductorTransitions() {
    /**
     * setRoot removes every controller already on this router, so the welcome screen becomes the
     * only entry. The same holds for the placeholder, account, terms and root-tab screens below.
     */
    fun openWelcomeScreen(router: Router) {
        router.setRoot(applyHorizontalTransition(WelcomeController()))
    }

    fun openPlaceholderScreen(router: Router) {
        router.setRoot(applyHorizontalTransition(PlaceholderController()))
    }

    fun openAccountScreen(router: Router) {
        router.setRoot(applyHorizontalTransition(AccountController()))
    }

    fun openTermsScreen(router: Router) {
        router.setRoot(applyHorizontalTransition(TermsAcceptFragment.create()))
    }

    /**
     * The bare transaction is wrapped with withTransition from app.document instead of the
     * ConductorTransitions helpers.
     */
    fun openRootTab(router: Router) {
        val transaction = RouterTransaction.with(RootTabController())
        router.setRoot(withTransition(transaction))
    }

    /**
     * FadeChangeHandler(false) on push keeps the previous view attached, so the review screen
     * fades in over it. The default pop handler fades it out again.
     */
    fun openAppReview(router: Router, userId: Long) {
        router.pushController(
            RouterTransaction.with(
                AppReviewFragment
                    .newInstance(userId)
            ).pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /**
     * Same controller as openSessionDetail, but with a true flag and a vertical transition.
     */
    fun openParkingSession(router: Router, sessionId: Long) {
        router.pushController(
            applyVerticalTransition(
                SessionDetailController.create(sessionId, true)
            )
        )
    }

    fun openSessionDetail(router: Router, sessionId: Long) {
        router.pushController(
            applyHorizontalTransition(
                SessionDetailController
                    .create(sessionId)
            )
        )
    }

    /**
     * Uses the same overlay fade pattern as openAppReview.
     */
    fun openReceiptScreen(router: Router, sessionId: Long) {
        router.pushController(
            RouterTransaction
                .with(ReceiptController.newInstance(sessionId))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    fun openAddTime(
        router: Router,
        sessionId: Long,
        target: Controller
    ) {
        router.pushController(
            RouterTransaction
                .with(AddTimeController.newInstance(sessionId, target))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /**
     * Only page is given. The first argument is always null here.
     */
    fun openDocumentPage(router: Router, page: String?) {
        router.pushController(
            applyHorizontalTransition(
                DocumentRoute.newInstance(
                    null,
                    page
                )
            )
        )
    }

    fun openWalletBalance(
        router: Router,
        paymentMethodId: Long,
        walletCurrency: String
    ) {
        router.pushController(
            applyHorizontalTransition(
                WalletBalanceController
                    .newInstance(paymentMethodId, walletCurrency)
            )
        )
    }

    fun openTargetedScreen(
        router: Router,
        target: Controller?,
        fromCheckoutCardList: Boolean = false,
        pausedActiveSessions: List<String>? = null,
        replaceCurrent: Boolean = false
    ) {
        val controller = TargetedListController
            .newInstance(false, fromCheckoutCardList, pausedActiveSessions)
        // The target is set after construction and may be null. The first newInstance flag is
        // always false here.
        controller.targetController = target
        // replaceCurrent clears the entire back stack through setRoot. openWalletOffers, by
        // contrast, replaces only the top controller.
        if (replaceCurrent) {
            router.setRoot(applyHorizontalTransition(controller))
        } else {
            router.pushController(applyHorizontalTransition(controller))
        }
    }

    fun openCardDetails(router: Router, cardId: Long, isPurchaseWallet: Boolean = false) {
        // The five-argument overload passes a null quote and fixed false flags in third and fifth
        // place. The card id is what sets this apart from openAddCard, which uses the
        // three-argument overload.
        router.pushController(
            applyHorizontalTransition(
                CardDetailsController.newInstance(
                    null,
                    isPurchaseWallet,
                    false,
                    cardId,
                    false
                )
            )
        )
    }

    fun openAddCard(
        router: Router,
        quoteId: Long? = null,
        fromPurchaseWallet: Boolean = false,
        fromCardList: Boolean = false
    ) {
        router.pushController(
            applyHorizontalTransition(
                CardDetailsController.newInstance(
                    quoteId,
                    fromPurchaseWallet,
                    fromCardList
                )
            )
        )
    }

    fun openCheckoutQuote(
        router: Router,
        quoteId: Long? = null,
        fromPurchaseWallet: Boolean = false
    ) {
        // Checkout slides vertically, unlike the horizontal card screens that feed it.
        router.pushController(
            applyVerticalTransition(
                CheckoutQuoteController
                    .newInstance(quoteId, fromPurchaseWallet)
            )
        )
    }

    fun openZoneMap(router: Router, zoneId: Long) {
        router.pushController(
            applyHorizontalTransition(ZoneMapController.newInstance(zoneId))
        )
    }

    fun openPaymentSelection(
        purchaseWallet: Boolean,
        walletFlags: List<Boolean>?,
        router: Router,
        zoneId: Long,
        quoteId: Long,
        paymentOptions: List<String>?,
        userWallets: List<Long>?,
        target: Controller
    ) {
        // The argument order differs from this method's parameters: purchaseWallet and walletFlags
        // come first here but are passed last. Positional changes therefore need care.
        val controller = PaymentListFragment.newInstance(
            zoneId,
            quoteId,
            paymentOptions,
            userWallets,
            walletFlags,
            purchaseWallet
        )
        controller.targetController = target
        router.pushController(applyHorizontalTransition(controller))
    }

    fun openWalletOffers(
        router: Router,
        quoteId: Long?,
        target: Controller,
        fromCheckoutCardList: Boolean = false,
        replaceTopController: Boolean = false
    ) {
        val controller = WalletCarouselController.newInstance(quoteId, fromCheckoutCardList)
        controller.targetController = target
        // true swaps only the current top controller and keeps everything beneath it. false pushes
        // on top, so back returns to the caller.
        if (replaceTopController) {
            router.replaceTopController(applyHorizontalTransition(controller))
        } else {
            router.pushController(applyHorizontalTransition(controller))
        }
    }

    fun openFaqScreen(router: Router) {
        router.pushController(applyHorizontalTransition(FaqController()))
    }

    fun openConfirmPayment(
        router: Router,
        quoteId: Long,
        sessionId: Long? = null,
        isQuickPark: Boolean = false,
        zoneName: String,
        spaceOrLPN: String,
        zoneNumber: String,
        zoneSmsEnabled: Boolean? = false,
        fromFragment: Boolean = false,
        addedCardId: Long? = null,
        showMultipleWalletOffers: Boolean = true,
        locationType: String,
        isCommercialZoneSelected: Boolean = false
    ) {
        // The argument order here is zoneName, zoneNumber, spaceOrLPN, which is not the parameter
        // order; the two strings must not be swapped.
        val fragment = ConfirmPaymentFragment.newInstance(zoneName, zoneNumber, spaceOrLPN, quoteId, sessionId, isQuickPark, zoneSmsEnabled, fromFragment, addedCardId, showMultipleWalletOffers, locationType, isCommercialZoneSelected)
        // With fromFragment the screen is pushed directly with a vertical transition. Otherwise
        // DocumentNavigator.navigate receives it with 0 and nulls for its other options. Both
        // paths tag it "ConfirmPaymentTag", so it can be looked up with
        // router.getControllerWithTag.
        if (fromFragment) {
            router.pushController(
                applyVerticalTransition(fragment)
                    .tag("ConfirmPaymentTag")
            )
        } else {
            DocumentNavigator.navigate(
                router,
                fragment,
                0,
                null,
                null,
                null,
                null,
                "ConfirmPaymentTag"
            )
        }
    }

    fun openPayPalEdit(router: Router) {
        router.pushController(
            applyHorizontalTransition(
                PayPalEditFragment
                    .create()
            )
        )
    }

    fun openAddVehicle(
        router: Router,
        location: Location? = null,
        transactionId: Long = 0L,
        fillLpn: Boolean = false
    ) {
        // Without a location, cc and state are passed as null. transactionId defaults to 0.
        router.pushController(
            applyHorizontalTransition(
                location?.let {
                    ParkingZoneController.newInstance(
                        it.cc,
                        it.state,
                        transactionId,
                        fillLpn
                    )
                } ?: ParkingZoneController.newInstance(
                    null,
                    null,
                    transactionId,
                    fillLpn
                )
            )
        )
    }

    fun openCountrySelection(
        router: Router,
        targetController: Controller,
        currentCountryISO: String
    ) {
        val controller =
            CountrySelectionController.newInstance(currentCountryISO, targetController)
        // Only the router and controller are passed, so the transition is whatever
        // DocumentNavigator.navigate applies.
        DocumentNavigator.navigate(router, controller)
    }

    fun openCreateSession(router: Router, selectedZone: String?, isDeepLink: Boolean) {
        // Both fade handlers use the default constructor, so the previous view is removed on push,
        // unlike the overlay fades above.
        val transaction = RouterTransaction
            .with(CreateSessionController.newInstance(false, selectedZone))
            .pushChangeHandler(FadeChangeHandler())
            .popChangeHandler(FadeChangeHandler())
        // A deep link makes create-session the only controller on the router; otherwise it is
        // pushed over the current stack.
        if (isDeepLink) router.setRoot(transaction)
        else router.pushController(transaction)
    }

    fun showZoneDetailSheet(supportFragmentManager: FragmentManager, view: View) {
        val zoneDetailBottomSheetFragment = ZoneDetailBottomSheetFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // replace removes whatever fragment currently occupies the container with id view.id. A
        // new sheet instance is created on each call.
        transaction.replace(
            view.id,
            zoneDetailBottomSheetFragment, ZONE_DETAIL_BOTTOM_SHEET_FRAGMENT
        )
        // With the sheet on the back stack, back pops it and restores the fragment it replaced.
        // The same applies to the POI sheet below.
        transaction.addToBackStack(null)
        // commit is asynchronous, and it throws IllegalStateException if called after the activity
        // has saved its state.
        transaction.commit()
    }

    fun showPoiDetailSheet(supportFragmentManager: FragmentManager, view: View) {
        val poiDetailBottomSheetFragment = PoiDetailBottomSheetFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            view.id,
            poiDetailBottomSheetFragment, POI_DETAIL_BOTTOM_SHEET_FRAGMENT
        )
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun showNearbyZones(supportFragmentManager: FragmentManager, view: View) {
        val nearbyZonesFragment = NearbyZonesFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            view.id,
            nearbyZonesFragment, NEARBY_ZONES_FRAGMENT
        )
        // The replacement is not added to the back stack, so back does not undo it, unlike the two
        // detail sheets.
        transaction.commit()
    }

    fun launchOnboarding(activity: Activity) {
        val intent = Intent(activity, OnBoardingActivity::class.java).apply {
            // CLEAR_TASK only works together with NEW_TASK. The pair removes every activity in the
            // task, which is why the caller is not finished explicitly. No extras are set, unlike
            // launchOnboardingWithLogin.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }

    fun launchPagerAndFinish(activity: Activity) {
        activity.startActivity(Intent(activity, PagerActivity::class.java))
        // finish() follows startActivity so the pager replaces the caller. No flags are set, so
        // other activities in the task remain.
        activity.finish()
    }

    companion object {
        /**
         * These tags identify the fragments added above, for findFragmentByTag.
         */
        private const val NEARBY_ZONES_FRAGMENT = "NEARBY_ZONES_FRAGMENT"
        private const val POI_DETAIL_BOTTOM_SHEET_FRAGMENT = "POI_DETAIL_BOTTOM_SHEET_FRAGMENT"
        private const val ZONE_DETAIL_BOTTOM_SHEET_FRAGMENT = "ZONE_DETAIL_BOTTOM_SHEET_FRAGMENT"
    }
}
