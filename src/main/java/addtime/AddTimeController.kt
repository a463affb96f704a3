/*
 * Runs a bottom sheet that extends an active parking session. It loads the session's rate, lets
 * the user pick a duration, shows the fee and end time, and then gets a quote before opening the
 * confirm-payment screen. onViewCreated observes settings and the session. Each session emission
 * with extensions enabled fetches the rate and subscribes the duration, fee and session observers.
 * A successful rate is bound to a picker, whose selections write duration and fee into viewModel;
 * those values flow back through durationObserver and feeObserver to redraw the text. Confirm
 * requests a quote, and the shared confirm-payment result either dismisses the sheet or reloads
 * the rate when the quote expired.
 */
package addtime

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import app.payment.confirm.ConfirmPaymentViewModel
import app.navigation.RouterNavigator
import app.rate.Increment
import app.rate.LogLevel
import app.rate.PickerRate
import app.rate.RateState
import app.rate.ScrollSettings
import app.remoteconfig.AppSettings
import app.ui.base.BaseBottomSheetFragment
import app.util.formatCurrencyInLocale
import app.util.formatDuration
import app.util.buildBoldEndTime
import io.reactivex.rxkotlin.plusAssign
import app.extensions.throttledClicks
import app.ui.notification.NotificationConfig
import picker.PickerEvents
import app.analytics.AnalyticsTracker
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.rate.Rate
import io.parking.core.data.session.Session
import io.parking.core.data.reObserve
import io.parking.core.ui.widgets.AlphaButton
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.picker.shortcut.ShortcutPicker
import io.parking.core.ui.widgets.picker.shortcut.V3ShortcutPicker
import parking.duration.DurationSelectionFragment
import rates.toPickerRate
import rates.toPickerShortcut
import com.bluelinelabs.conductor.Controller
import com.passportparking.mobile.asburypark.R
import org.threeten.bp.Duration
import javax.inject.Inject

/**
 * Extend-time sheet for an active session. Most methods branch on viewModel.isV3LorlaVo: true
 * uses the V3 layout with a DurationSelectionFragment, and false uses the ScrollSettings picker
 * added into lorlaVo.
 */
class AddTimeController(args: Bundle) : BaseBottomSheetFragment(args) {

    /**
     * Implemented optionally by targetController. exit() is called just before dismiss() in three
     * cases: when the session's zone has extensions disabled, when the bound rate is not open, and
     * when the rate request fails with a 4xx code.
     */
    interface ExitListener {
        fun exit()
    }

    companion object {
        /**
         * sessionId is stored under the "sessionId" key. onResume, onSessionChanged,
         * onRefreshClicked and the QUOTE_EXPIRED branch read it back from args. target becomes
         * targetController, which receives exit() only if it implements ExitListener.
         */
        fun <T> newInstance(sessionId: Long, target: T?): AddTimeController where T : Controller {
            return AddTimeController(Bundle().apply {
                putLong("sessionId", sessionId)
            }).apply {
                this.targetController = target
            }
        }
    }

    @Inject
    lateinit var mainNavigationEventHandler: RouterNavigator

    @Inject
    lateinit var viewModel: SessionRateViewModel

    @Inject
    lateinit var confirmPaymentSharedViewModel: ConfirmPaymentViewModel

    @Inject
    lateinit var preferences: SharedPreferences

    /**
     * Assigned only in setupIncrementPicker, once a V3 rate is bound. Any read before that, such
     * as setupShortcutPicker in V3 mode, throws UninitializedPropertyAccessException.
     */
    private lateinit var lorlaVoV3Fragment: DurationSelectionFragment

    /**
     * Captures the constructor's args so that the QUOTE_EXPIRED branch can re-read sessionId when
     * it reloads the rate.
     */
    private val confirmPaymentStatusObserver = Observer<ConfirmPaymentViewModel.Result?> {
        onConfirmPaymentStatus(args, it)
    }

    private val durationObserver = Observer<Long> {
        onDurationChanged(it)
    }

    private val feeObserver = Observer<Float> {
        onFeeChanged(it)
    }

    private val rateObserver = Observer<Resource<Rate>> {
        onRateResource(it)
    }

    private val settingsObserver = Observer<Resource<AppSettings>> {
        onSettingsResource(it)
    }

    /**
     * Updates that arrive while the view is null are dropped. Every other emission reruns listener
     * and button setup through onSessionUpdated.
     */
    private val sessionObserver = Observer<Session> { session ->
        view?.let { onSessionUpdated(it, session) }
    }

    /**
     * In V3 mode the picker comes from lorlaVoV3Fragment. That lateinit is set only in
     * setupIncrementPicker, so this path runs from its shortcutsLoaded callback. The legacy path
     * calls this from onViewCreated. The listener is attached only if R.id.shortcutPicker is
     * found within the chosen view.
     */
    private fun setupShortcutPicker() {
        val shortcutView: PickerEvents?
        if (viewModel.isV3LorlaVo) {
            shortcutView = lorlaVoV3Fragment.shortcutPicker
        } else {
            shortcutView = view?.findViewById<ShortcutPicker>(R.id.shortcutPicker)
        }

        shortcutView?.findViewById<ShortcutPicker?>(R.id.shortcutPicker)?.let { shortcutPicker ->
            shortcutPicker.listener = object : PickerEvents.AmountPickerListener<Rate.Shortcut> {

                override fun onItemSelected(shortcut: Rate.Shortcut) {
                    viewModel.selectShortcut(shortcut)
                    analytics.logEvent("extend_session_shortcut_pill")

                    // V3 writes duration and fee straight to the view model. The legacy path moves
                    // the scroll picker instead, which reports the new totals through
                    // onIncrementSelected.
                    if (viewModel.isV3LorlaVo) {
                        updateDurationAndFee(shortcut.duration, shortcut.parkingFee)
                    } else {
                        val rateHolder = view?.findViewById<FrameLayout?>(R.id.lorlaVo)
                        // first() throws NoSuchElementException if lorlaVo has no child. The
                        // legacy path relies on onViewCreated having added the ScrollSettings.
                        val picker = rateHolder?.children?.first() as? ScrollSettings
                        picker?.selectShortcut(shortcut.toPickerShortcut())
                    }
                }

                override fun onSelectionCleared() {
                    // no-op
                }
            }
        }
    }

    /**
     * Callers pass 0f to fade the overlay out and 100f to fade it in. The fade animates over 250
     * ms. Nothing happens if the view or the overlay is absent.
     */
    private fun setLoadingOverlayAlpha(alpha: Float) {
        val loadingOverlay = view?.findViewById<View?>(R.id.loadingOverlay)
        loadingOverlay?.animate()?.apply {
            this.alpha(alpha)
            this.interpolator = AccelerateDecelerateInterpolator()
            this.duration = 250
            this.start()
        }
    }

    /**
     * The legacy branch attaches callbacks to the ScrollSettings that onViewCreated added into
     * lorlaVo. Both modes wire cancel and confirm through throttledClicks, and the subscriptions
     * are added to compositeDisposable.
     */
    private fun setupLorlaVoAndButtons(view: View) {
        if (viewModel.isV3LorlaVo.not()) {
            val rateHolder = view.findViewById<FrameLayout?>(R.id.lorlaVo)
            val picker = rateHolder?.children?.first() as? ScrollSettings

            picker?.setListener(object : ScrollSettings.Listener {

                override fun onShortcutSelected(shortcut: PickerRate.Shortcut) {
                    println("We hit a shortcut: $shortcut")
                }

                override fun onMaxReached(increment: Increment) {
                    // Shows a warning when the picker hits its maximum. The message falls back to
                    // an empty string if resources is null.
                    val config =
                        NotificationConfig.warning(resources?.getString(R.string.max_duration_reached)
                            ?: "")
                    showNotifications(config)
                }

                override fun onMinReached(increment: Increment) {
                    println("We hit our min: $increment")
                }

                // Picker totals go into viewModel. The duration and fee observers then redraw the
                // text, so nothing here touches the views directly.
                override fun onIncrementSelected(increment: Increment) {
                    viewModel.setDuration(increment.totalDuration)
                    viewModel.setParkingFee(increment.totalFee)
                    analytics.logEvent("extend_session_picker_change")
                }

                override fun onReady() {
                }
            })
        }

        val buttonCancel: Button = view.findViewById(R.id.buttonCancel)
        compositeDisposable += buttonCancel.throttledClicks()
            .subscribe {
                onCancelClicked()
            }

        val buttonConfirm: Button = view.findViewById(R.id.buttonConfirm)
        compositeDisposable += buttonConfirm.throttledClicks().subscribe {
            onConfirmClicked(view)
        }
    }

    private fun onCancelClicked() {
        dismiss()
    }

    /**
     * Each click calls getQuoteForRate and observes the returned LiveData with this controller's
     * lifecycle. LOADING swaps the confirm button for the progress bar, and both SUCCESS and ERROR
     * swap them back. Null tasks and tasks with a null status are ignored.
     */
    private fun onConfirmClicked(view: View) {
        analytics.logEvent("extend_session_pay")
        viewModel.getQuoteForRate().observe(this, Observer { task ->
            if (task == null || task.status == null) {
                return@Observer
            }

            when (task.status) {
                Status.SUCCESS -> {
                    task.data?.let {
                        analytics.logEvent("extend_session_confirm")
                        // Tagging the shared view model with ADD_TIME_SCREEN makes
                        // onConfirmPaymentStatus act only on results for this sheet. The result
                        // observer is registered before navigation so that it is in place when the
                        // payment screen reports back.
                        confirmPaymentSharedViewModel.screen =
                            ConfirmPaymentViewModel.Screen.ADD_TIME_SCREEN
                        confirmPaymentSharedViewModel.resultLiveData.reObserve(
                            this,
                            confirmPaymentStatusObserver
                        )

                        // Each missing session field becomes an empty string. spaceOrLPN prefers
                        // the space number and falls back to the license plate: a session with no
                        // space but plate "ABC123" sends "ABC123".
                        mainNavigationEventHandler.openConfirmPayment(
                            router = router,
                            quoteId = it.id,
                            sessionId = viewModel.getSessionIdLiveData().value,
                            zoneName = viewModel.session.value?.zone?.name ?: "",
                            spaceOrLPN = viewModel.session.value?.run { space?.number ?: vehicle?.licensePlateNumber } ?: "",
                            zoneNumber = viewModel.session.value?.zone?.number ?: "",
                            locationType = viewModel.getDisplayTitle(activity as Context)
                        )
                    }

                    // Runs even when task.data is null, so a successful response without a quote
                    // still restores the button.
                    view.findViewById<ProgressBar>(R.id.progressBar).isInvisible = true
                    view.findViewById<Button>(R.id.buttonConfirm).isVisible = true
                }
                Status.ERROR -> {
                    view.findViewById<ProgressBar>(R.id.progressBar).isInvisible = true
                    view.findViewById<Button>(R.id.buttonConfirm).isVisible = true
                    analytics.logEvent("extend_session_pay_error")
                    task.message?.let {
                        // Only messages that match a known QuoteErrorType produce a visible error.
                        showQuoteError(it)
                    }
                }
                Status.LOADING -> {
                    view.findViewById<Button>(R.id.buttonConfirm).isInvisible = true
                    view.findViewById<ProgressBar>(R.id.progressBar).isVisible = true
                }
                else -> {
                }
            }
        })

    }

    /**
     * Null results and results tagged for another screen return early and are not cleared. SUCCESS
     * dismisses the sheet. QUOTE_EXPIRED stores the quote returned by the payment screen, shows
     * the loading overlay with the content hidden, and reloads the rate through getRateForSession
     * in either mode. Other results change nothing, but they are cleared like the two handled
     * ones.
     */
    private fun onConfirmPaymentStatus(
        args: Bundle,
        result: ConfirmPaymentViewModel.Result?
    ) {
        if (result == null) {
            return
        }

        if (confirmPaymentSharedViewModel.screen != ConfirmPaymentViewModel.Screen.ADD_TIME_SCREEN) {
            return
        }

        when (result) {
            ConfirmPaymentViewModel.Result.SUCCESS -> {
                dismiss()
            }
            ConfirmPaymentViewModel.Result.QUOTE_EXPIRED -> {
                viewModel.setSelectedQuote(confirmPaymentSharedViewModel.quote)
                setContentVisibility(true, View.INVISIBLE, View.GONE)
                viewModel.getRateForSession(args.getLong("sessionId")).reObserve(this, rateObserver)
            }
            else -> {
            }
        }

        confirmPaymentSharedViewModel.clearResult()
    }

    /**
     * duration is in minutes, as the comparison with Duration.ofDays(1).toMinutes(), which is
     * 1440, shows. In legacy mode, 90 renders as the formatted duration, while 1440 or more
     * renders the trimmed park_until text. V3 mode always uses park_duration_for. The end time
     * needs rate data from viewModel.rateResource and is null until a rate has been bound. The
     * picker for the current mode is then synced to the same duration.
     */
    private fun onDurationChanged(duration: Long?) {
        duration ?: return

        val rateUpdateView: PickerEvents?
        if (viewModel.isV3LorlaVo) {
            view?.findViewById<TextView?>(R.id.durationTextFor)?.text =
                activity?.resources?.getString(R.string.park_duration_for, formatDuration(duration))
            rateUpdateView = view?.findViewById<V3ShortcutPicker>(R.id.v3ratePickerShortcutPicker)
        } else {
            view?.findViewById<TextView?>(R.id.durationTextFor)?.text =
                if (duration >= Duration.ofDays(1).toMinutes()) {
                    activity?.getString(R.string.park_until, "")?.trim()
                } else {
                    formatDuration(duration, activity as Context, false)
                }
            rateUpdateView = view?.findViewById<ShortcutPicker>(R.id.shortcutPicker)
        }

        view?.findViewById<TextView?>(R.id.durationTextUntil)?.text =
            viewModel.rateResource.value?.data?.let { rate ->
                buildBoldEndTime(activity as Context, duration, rate.createdAt, rate.timezone)
            }

        rateUpdateView?.setDuration(duration)
    }

    /**
     * The text becomes null when fee is null or the bound rate has no currency. The field is still
     * made visible in both cases.
     */
    private fun onFeeChanged(fee: Float?) {
        view?.findViewById<TextView?>(R.id.feeText)?.text = fee?.run {
            viewModel.rateResource.value?.data?.currency?.let {
                formatCurrencyInLocale(this, it, activity as Context)
            }
        }
        view?.findViewById<TextView?>(R.id.feeText)?.visibility = View.VISIBLE
    }

    /**
     * Compares the raw message against each QuoteErrorType's errorType and shows the matching
     * errorString. For example, a message equal to ZONE_CLOSED.errorType shows
     * ZONE_CLOSED.errorString. An unmatched message evaluates the empty else branch and shows
     * nothing.
     */
    private fun showQuoteError(message: String) =
        if (message == QuoteService.QuoteErrorType.INVALID_SESSION.errorType) {
            showError(QuoteService.QuoteErrorType.INVALID_SESSION.errorString)
        } else if (message == QuoteService.QuoteErrorType.INVALID_VEHICLE.errorType) {
            showError(QuoteService.QuoteErrorType.INVALID_VEHICLE.errorString)
        } else if (message == QuoteService.QuoteErrorType.BAD_REQUEST.errorType) {
            showError(QuoteService.QuoteErrorType.BAD_REQUEST.errorString)
        } else if (message == QuoteService.QuoteErrorType.ZONE_CLOSED.errorType) {
            showError(QuoteService.QuoteErrorType.ZONE_CLOSED.errorString)
        } else if (message == QuoteService.QuoteErrorType.SESSION_NOT_FOUND.errorType) {
            showError(QuoteService.QuoteErrorType.SESSION_NOT_FOUND.errorString)
        } else if (message == QuoteService.QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorType) {
            showError(QuoteService.QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorString)
        } else if (message == QuoteService.QuoteErrorType.VALIDATION_NOT_ENABLED.errorType) {
            showError(QuoteService.QuoteErrorType.VALIDATION_NOT_ENABLED.errorString)
        } else if (message == QuoteService.QuoteErrorType.VALIDATION_CODE_REUSE.errorType) {
            showError(QuoteService.QuoteErrorType.VALIDATION_CODE_REUSE.errorString)
        } else if (message == QuoteService.QuoteErrorType.NOT_FOUND.errorType) {
            showError(QuoteService.QuoteErrorType.NOT_FOUND.errorString)
        } else if (message == QuoteService.QuoteErrorType.INVALID_VALIDATION_CODE.errorType) {
            showError(QuoteService.QuoteErrorType.INVALID_VALIDATION_CODE.errorString)
        } else if (message == QuoteService.QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorType) {
            showError(QuoteService.QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorString)
        } else if (message == QuoteService.QuoteErrorType.ARGUMENT_MISSING.errorType) {
            showError(QuoteService.QuoteErrorType.ARGUMENT_MISSING.errorString)
        } else if (message == QuoteService.QuoteErrorType.REQUEST_TIMED_OUT.errorType) {
            showError(QuoteService.QuoteErrorType.REQUEST_TIMED_OUT.errorString)
        } else {
        }

    /**
     * Runs on every session emission observed in onViewCreated, so each emission fetches the rate
     * again. A null session does nothing. A session whose zone has extensions disabled exits and
     * dismisses. Otherwise the rate is fetched through the V3 or legacy call, chosen by
     * isV3LorlaVo at this moment.
     */
    private fun onSessionChanged(
        view: View,
        session: Session?
    ) {
        if (session != null && session.zone.settings.extensionsEnabled.not()) {
            (targetController as? ExitListener)?.exit()
            dismiss()
        } else if (session != null) {
            if (viewModel.isV3LorlaVo) {
                viewModel.getRateForSession(args.getLong("sessionId")).reObserve(
                    this,
                    rateObserver
                )
            } else {
                viewModel.getLegacyRateForSession(args.getLong("sessionId")).reObserve(
                    this,
                    rateObserver
                )
            }

            // These subscriptions start only after a valid session arrives. Before that, duration
            // and fee changes are not rendered.
            viewModel.duration.reObserve(this, durationObserver)
            viewModel.parkingFee.reObserve(this, feeObserver)
            viewModel.session.reObserve(this, sessionObserver)
        }
    }

    private fun onSessionUpdated(view: View, session: Session?) {
        setupLorlaVoAndButtons(view)
    }

    /**
     * SUCCESS with data stores the resource in viewModel before binding it, because
     * onDurationChanged and onFeeChanged read the rate from there. An error code from 400 to 499,
     * such as 404, exits and dismisses. Any other error, including a missing error or a null code,
     * which `in` treats as outside the range, shows the refresh container instead.
     */
    private fun onRateResource(rateResource: Resource<Rate>) {
        when (rateResource.status) {
            Status.SUCCESS -> {
                rateResource.data?.let {
                    viewModel.setRateResource(rateResource)
                    bindRate(it)
                }
            }
            Status.ERROR -> {
                if (rateResource.error?.code in 400..499) {
                    (targetController as? ExitListener)?.exit()
                    dismiss()
                } else {
                    // contentVisible defaults to false, so the loading overlay fades out while the
                    // content stays invisible.
                    setContentVisibility(viewVisibility = View.INVISIBLE, refreshVisibility = View.VISIBLE)
                    setupRefreshButton()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Only SUCCESS has an effect. isV3LorlaVo changes only when data is present. setOverrideTitle
     * is called even when data is null, receiving null in that case.
     */
    private fun onSettingsResource(
        appSettingsResource: Resource<AppSettings>
    ) {
        when (appSettingsResource.status) {
            Status.SUCCESS -> {
                appSettingsResource.data?.let {
                    viewModel.isV3LorlaVo = it.isAppUsingV3LorlaVo
                }
                viewModel.setOverrideTitle(appSettingsResource.data?.locationPhrase)
            }
            else -> {
                // noop
            }
        }
    }

    /**
     * Removes any click handler on clearTarget for this sheet.
     */
    private fun clearClickListener(view: View) {
        view.findViewById<FrameLayout>(R.id.clearTarget).setOnClickListener(null)
    }

    /**
     * A closed rate exits and dismisses. Otherwise the shortcuts are given to the legacy
     * shortcutPicker if the layout has one, with isPaid taken from the zone's commercial flag and
     * false when the session or zone is missing.
     */
    private fun bindRate(rate: Rate) {
        if (rate.isOpen.not()) {
            (targetController as? ExitListener)?.exit()
            dismiss()
            return
        }

        (view?.findViewById<ShortcutPicker?>(R.id.shortcutPicker))?.let { picker ->
            val shortcuts = rate.shortcuts
            val isPaid = viewModel.session.value?.zone?.settings?.isCommercial ?: false
            picker.setShortcuts(shortcuts, isPaid)
        }

        // A shortcuts-only rate hides lorlaVo and preselects the first shortcut. rate.shortcuts
        // must be non-null and non-empty here. This step sits outside the try below, so a failure
        // here is not turned into error_rates.
        if (rate.isShortcutsOnly) {
            (view?.findViewById<FrameLayout?>(R.id.lorlaVo))?.let {
                it.visibility = View.GONE
            }
            (view?.findViewById<ShortcutPicker?>(R.id.shortcutPicker))?.setSelectedIndex(0)
            viewModel.selectShortcut(rate.shortcuts!![0])
            setContentVisibility(viewVisibility = View.VISIBLE, refreshVisibility = View.GONE)
            return
        }

        // Any exception from picker setup, such as a null rate.increments in V3 mode or an empty
        // lorlaVo in legacy mode, shows error_rates and dismisses the sheet.
        try {
            if (viewModel.isV3LorlaVo) {
                setupIncrementPicker(rate)
            } else {
                val rateHolder = view?.findViewById<FrameLayout?>(R.id.lorlaVo)
                val picker = rateHolder?.children?.first() as? ScrollSettings
                // The legacy picker receives the converted rate with a null second state value.
                // Its totals come back through onIncrementSelected in setupLorlaVoAndButtons.
                picker?.setRateState(RateState(rate.toPickerRate(), null))

                (view?.findViewById<FrameLayout?>(R.id.lorlaVo))?.let {
                    it.visibility = View.VISIBLE
                    it.alpha = 1.0f
                }
            }

            // Reached only when setup did not throw. The loading overlay fades out, the content is
            // shown, and the refresh container is removed.
            setContentVisibility(viewVisibility = View.VISIBLE, refreshVisibility = View.GONE)
        } catch (e: Exception) {
            showError(R.string.error_rates)
            dismiss()
        }
    }

    /**
     * Increment values are copied in order: fares of 30, 60 and 120 become [30, 60, 120].
     * shortcuts is passed only when it is an ArrayList, and null otherwise. The fragment is placed
     * into durationSelectionContainer only when the activity is an AppCompatActivity and the
     * container exists. Each call builds a new fragment and adds two new observers.
     */
    private fun setupIncrementPicker(rate: Rate) {
        val incrementValues = rate.increments!!.rates.map { it.increment }.toIntArray()
        lorlaVoV3Fragment = DurationSelectionFragment.newInstance(
            increments = incrementValues,
            shortcuts = rate.shortcuts as? ArrayList<Rate.Shortcut>,
            isCommercialZone = viewModel.session.value?.zone?.settings?.isCommercial ?: false
        )

        (activity as? AppCompatActivity)?.run {
            val fragmentManager = supportFragmentManager

            view?.findViewById<View>(R.id.durationSelectionContainer)?.let { container ->
                fragmentManager.beginTransaction()
                    .replace(container.id, lorlaVoV3Fragment, "RATE_PICKER_V3_FRAGMENT")
                    .commit()
            }
        }

        lorlaVoV3Fragment.getValueLiveData().observe(this, Observer {
            onIncrementSelected(rate, it)
        })

        // setupShortcutPicker reads lorlaVoV3Fragment.shortcutPicker, so it waits for this signal
        // rather than running right after the transaction commits.
        lorlaVoV3Fragment.shortcutsLoaded.observe(this, Observer {
            setupShortcutPicker()
        })
    }

    /**
     * Looks up the first fare whose increment equals the picked value and uses that fare's parking
     * fee. A pick of 60 against fares (30, 1.5) and (60, 2.5) sets a duration of 60 and a fee of
     * 2.5. A null pick or an unmatched value changes nothing.
     */
    private fun onIncrementSelected(rate: Rate, increment: Int?) {
        increment ?: return

        val fare = rate.increments!!.rates.firstOrNull { fare ->
            fare.increment == increment
        } ?: return

        updateDurationAndFee(fare.increment.toLong(), fare.fees.parkingFee)
    }

    /**
     * The button exists only in the refresh container that onRateResource shows after a non-4xx
     * error. Each call replaces the previous listener.
     */
    private fun setupRefreshButton() {
        val refreshButton = view?.findViewById<AlphaButton?>(R.id.durationEntryRefreshButton)
        refreshButton?.setOnClickListener {
            onRefreshClicked(it)
        }
    }

    /**
     * Shows the loading overlay with the content hidden, then retries through getRateForSession.
     * That is the V3 call, used in both modes.
     */
    private fun onRefreshClicked(view: View) {
        setContentVisibility(true, View.INVISIBLE, View.GONE)
        viewModel.getRateForSession(args.getLong("sessionId")).reObserve(this, rateObserver)
    }

    /**
     * Setting duration and fee on viewModel redraws the text through the observers. The V3
     * shortcut picker, when the layout has one, is synced to the same duration.
     */
    private fun updateDurationAndFee(duration: Long, fee: Float) {
        viewModel.setDuration(duration)
        viewModel.setParkingFee(fee)

        (view?.findViewById<V3ShortcutPicker?>(R.id.v3ratePickerShortcutPicker))?.setDuration(duration)
    }

    /**
     * Loading calls use (true, INVISIBLE, GONE), which fades the overlay in and hides both the
     * content and the refresh container. Success uses VISIBLE and GONE with the overlay faded out.
     * Errors use INVISIBLE and VISIBLE with the overlay faded out. Views missing from the current
     * layout are skipped.
     */
    private fun setContentVisibility(contentVisible: Boolean = false, viewVisibility: Int, refreshVisibility: Int) {
        if (contentVisible) {
            setLoadingOverlayAlpha(100f)
        } else {
            setLoadingOverlayAlpha(0f)
        }
        view?.findViewById<LinearLayout?>(R.id.contentTop)?.let { it.visibility = viewVisibility }
        view?.findViewById<LinearLayout?>(R.id.contentBottom)?.let { it.visibility = viewVisibility }
        view?.findViewById<ConstraintLayout?>(R.id.durationEntryDetailContainer)?.let { it.visibility = viewVisibility }
        view?.findViewById<ConstraintLayout?>(R.id.durationEntryRefreshContainer)?.let { it.visibility = refreshVisibility }
    }

    /**
     * The order here is fixed: the legacy picker must exist before shortcut wiring, and both must
     * exist before the session observer triggers the rate binding that uses them.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        clearClickListener(view)

        // Hide the park button
        view.findViewById<LoadingButton?>(R.id.parkButton)?.visibility = View.GONE

        // Setup the legacy picker
        if (viewModel.isV3LorlaVo.not()) {
            // The ScrollSettings must be added before setupShortcutPicker, because shortcut
            // selection looks it up as lorlaVo's first child.
            ScrollSettings(view.context).apply {
                this.setLogLevel(LogLevel.VERBOSE)
                view.findViewById<FrameLayout>(R.id.lorlaVo).addView(this)
            }

            setupShortcutPicker()
        }

        // Settings may change isV3LorlaVo after this method has already chosen the legacy or V3
        // setup.
        viewModel.settings.reObserve(this, settingsObserver)

        viewModel.session.observe(this, Observer {
            onSessionChanged(
                view,
                session = it
            )
        })
    }

    override fun screenName(): String {
        return "add_time"
    }

    /**
     * The layout is chosen from isV3LorlaVo once, at creation. When onSettingsResource
     * changes the flag later, the view is not re-inflated, so the branches below can disagree with
     * the layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(
            if (viewModel.isV3LorlaVo) R.layout.view_add_time_v3 else R.layout.view_add_time,
            container,
            false
        )
    }

    /**
     * sessionId comes from the Bundle written by newInstance. Bundle.getLong returns 0 if the key
     * is absent. It is passed to viewModel on every resume.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(this)
        viewModel.setSessionId(args.getLong("sessionId"))
    }
}
