/*
 * Drives the enter-rate step of session creation as extension functions on
 * CreateSessionController. showEnterRateState either transitions into a duration scene or, once a
 * quote has been shown, only rebinds the park button; the scene is chosen by the v3 setting and by
 * whether a space is selected. For the legacy layout with a non-shortcut rate, a ScrollSettings
 * picker is built first and the transition waits for its onReady. The scene's enter action then
 * binds the header, shortcuts, scroll picker or v3 DurationSelectionFragment, and the park button.
 * Every duration choice, whether from an increment, a shortcut or the fragment, ends in
 * setDurationAndFee, which updates the shortcut picker, the duration labels and the fee button.
 */
package app.lorlavo

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import com.passportparking.mobile.asburypark.R
import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel.ViewState
import app.extensions.addDisposable
import app.extensions.goWithTransition
import app.extensions.throttledClicks
import app.util.buildParkDurationLabel
import app.session.ui.setupResetDialogs
import app.session.ui.setupZoneNumber
import app.session.ui.updateFeeButton
import io.parking.core.data.rate.Rate
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.picker.shortcut.ShortcutPicker
import zone.showNotifications
import app.ui.notification.NotificationConfig
import picker.PickerEvents
import parking.duration.DurationSelectionFragment
import rates.toPickerRate
import rates.toPickerShortcut
import app.rate.Increment
import app.rate.LogLevel
import app.rate.PickerRate
import app.rate.RateState
import app.rate.ScrollSettings
import timber.log.Timber
import vehicle.getDisplayName

/**
 * Before a quote has been shown, this builds the whole rate scene. Afterwards it only adds another
 * park button subscription to compositeDisposable and leaves the scene and its pickers as they
 * are.
 */
fun CreateSessionController.showEnterRateState(state: ViewState) {
    if (!state.showedQuote) {
        transitionToRateScene(state)
    } else {
        // If the view or the button is absent, the chain yields null and no click subscription is
        // created.
        compositeDisposable.addDisposable(view?.findViewById<LoadingButton>(R.id.parkButton)?.button?.throttledClicks()?.subscribe {
            viewModel.requestQuote()
            hideLorlaVoHint()
        })
    }
}


// region Scene

/**
 * Show or hide the shortcut picker and the rate picker for the rate of the given state
 */
private fun CreateSessionController.updateShortcuts(state: ViewState) {
    // Only an explicit true picks the fragment's picker; false and null settings both use the
    // ShortcutPicker in the layout.
    val shortcutPicker: PickerEvents? = when {
        state.appSettings?.isAppUsingV3LorlaVo == true -> lorlaVoV3Fragment.shortcutPicker
        else -> view?.findViewById<ShortcutPicker>(R.id.shortcutPicker)
    }
    val rate = state.rate
    // A null rate, or one that is not hasValidRates, logs a warning and shows error_rates instead
    // of binding anything.
    if (rate != null && rate.hasValidRates) {
        if (rate.isShortcutsOnly || rate.hasShortcuts) {
            val shortcuts = rate.shortcuts ?: listOf()
            val hiddenSources = state.appSettings?.hideShortcutSourceList ?: listOf()
            // Shortcuts whose source is in hideShortcutSourceList are dropped before display. A
            // null shortcut list or a null hide list acts as empty.
            shortcutPicker?.setItems(shortcuts.filterNot { s -> hiddenSources.contains(s.source) })
            shortcutPicker?.setVisibility(View.VISIBLE)
            // The frame is hidden whenever shortcuts are shown, and the check below shows it again
            // for rates that are not shortcut-only. So the frame stays gone only for shortcut-only
            // rates.
            view?.findViewById<FrameLayout>(R.id.lorlaVo)?.visibility = View.GONE
        } else {
            shortcutPicker?.setVisibility(View.GONE)
        }
        if (!rate.isShortcutsOnly) {
            view?.findViewById<FrameLayout>(R.id.lorlaVo)?.visibility = View.VISIBLE
        } else {
            // This forces us to select the first shortcut as the duration
            val firstShortcut = rate.shortcuts?.firstOrNull()
            // A shortcut-only rate with no shortcuts leaves duration and fee untouched.
            if (firstShortcut != null) {
                setDurationAndFee(firstShortcut.duration, firstShortcut.parkingFee)
            }
        }
    } else {
        Timber.w(Throwable("Rate for zone: ${viewModel.stateLiveData.value!!.selectedZone?.number} is not valid"))
        showError(R.string.error_rates)
    }
}

/**
 * Show the rate picker hint
 */
private fun CreateSessionController.showLorlaVoHint() {
    // The setting is read from the live state rather than a passed ViewState, so it reflects
    // whichever state is current when the hint appears.
    val isLorlaVoV3 = viewModel.stateLiveData.value?.appSettings?.isAppUsingV3LorlaVo == true
    // Both layouts share one tag, so hideLorlaVoHint dismisses whichever one is showing.
    showNotifications(
        if (isLorlaVoV3) NotificationConfig(layout = R.layout.v3_rate_picker_hint, tag = "lorlaVoNotifTag")
        else NotificationConfig(layout = R.layout.rate_picker_hint, tag = "lorlaVoNotifTag")
    )
}

/**
 * Transition to the enter rate scene
 */
private fun CreateSessionController.transitionToRateScene(state: ViewState) {
    // isV3 stays nullable, so only true selects the v3 layouts and transitions; a null setting
    // falls into the legacy branch.
    val isV3 = state.appSettings?.isAppUsingV3LorlaVo
    val sceneId = when (isV3) {
        true -> {
            // A null selectedSpace picks the vehicle variant and otherwise the space variant. The
            // transition below is chosen by the same two tests, so layout and transition always
            // belong together.
            if (state.selectedSpace == null) R.layout.scene_enter_duration_vehicle_v3
            else R.layout.scene_enter_duration_space_v3
        }
        else -> {
            if (state.selectedSpace == null) R.layout.scene_enter_duration_vehicle
            else R.layout.scene_enter_duration_space
        }
    }
    val transitionId = when (isV3) {
        true -> {
            if (state.selectedSpace == null) R.transition.transition_enter_duration_plate_scene_v3
            else R.transition.transition_enter_duration_space_scene_v3
        }
        else -> {
            if (state.selectedSpace == null) R.transition.transition_enter_duration_plate_scene
            else R.transition.transition_enter_duration_space_scene
        }
    }
    // getSceneForLayout needs both the sceneRoot view and the activity; the !! throws if either is
    // missing.
    val scene = Scene.getSceneForLayout(view?.findViewById<ViewGroup>(R.id.sceneRoot)!!, sceneId, activity!!)
    when (isV3) {
        true -> {
            transitionIntoEnterRate(scene, state, null, transitionId)
        }
        else -> {
            // Shortcut-only legacy rates need no scroll picker and transition at once. Other
            // legacy rates transition only after attachLorlaVo has a ready picker.
            if (state.rate!!.isShortcutsOnly) {
                transitionIntoEnterRate(scene, state, null, transitionId)
            } else {
                attachLorlaVo(scene, state, transitionId)
            }
        }
    }
}

/**
 * Create a rate picker and transition into the enter rate scene once it is ready
 */
private fun CreateSessionController.attachLorlaVo(scene: Scene, state: ViewState, transitionId: Int) {
    // Without an activity, no picker is built and no transition happens.
    val context = activity ?: return
    val picker = ScrollSettings(context)
    picker.setLogLevel(LogLevel.VERBOSE)
    // This listener exists only to start the transition from onReady; attachLorlaVoView replaces
    // it once the picker is placed.
    picker.setListener(object : ScrollSettings.Listener {
        override fun onReady() {
            transitionIntoEnterRate(scene, state, picker, transitionId)
        }

        override fun onShortcutSelected(shortcut: PickerRate.Shortcut) {}

        override fun onMaxReached(increment: Increment) {}

        override fun onMinReached(increment: Increment) {}

        override fun onIncrementSelected(increment: Increment) {}
    })
    try {
        val rate = state.rate!!
        // Converting the rate can throw. On failure, the zone number is logged and error_rates is
        // shown, and the transition is started only from onReady.
        picker.setRateState(RateState(rate.toPickerRate(), null))
    } catch (e: Exception) {
        Timber.e(
            e,
            ScrollSettings::class.java.simpleName,
            "Unable to parse rate for zone %s",
            viewModel.stateLiveData.value!!.selectedZone?.number
        )
        showError(R.string.error_rates)
    }
}

/**
 * picker is null for v3 and for shortcut-only rates. Otherwise it is the ready ScrollSettings that
 * the enter action places into the lorlaVo frame.
 */
private fun CreateSessionController.transitionIntoEnterRate(
    scene: Scene,
    state: ViewState,
    picker: ScrollSettings?,
    transitionId: Int
) {
    // Set up the views of the enter rate scene
    scene.setEnterAction {
        // The enter action runs once the scene's views are in place; the zone number is set here
        // and again when the transition ends.
        setupZoneNumber(state.selectedZone!!)
        bindRateHeader(state)
        setupResetDialogs()
        bindSpaceNotifications(state)
        updateSpaceLayout(state)
        if (state.appSettings?.isAppUsingV3LorlaVo == true) {
            // In v3 the shortcut list and its selection listener are bound from the fragment's
            // shortcutsLoaded observer, not here.
            setupIncrementFragment(state)
        } else {
            // Legacy path: shortcut items and visibility come first, then the picker goes into the
            // frame and revealRateState positions it. Shortcut selection is wired last, to the
            // picker it finds in that frame.
            updateShortcuts(state)
            attachLorlaVoView(picker)
            bindShortcutSelection(state, state.rate!!)
        }
        // Runs for both layouts and decides between an immediate quote and binding the park
        // button.
        completeRateEntry(state)
    }
    // The end listener finishes the visual part: the picker animates in, the loader bar hides and
    // rate views still at alpha 0 fade in.
    scene.goWithTransition(activity, transitionId, object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            picker?.animateIn()
            view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
            fadeInRateViews()
            setupZoneNumber(state.selectedZone!!)
        }
    })
}

/**
 * Go straight to the create session screen when the rate only has a single shortcut,
 * otherwise bind the park button
 */
private fun CreateSessionController.completeRateEntry(state: ViewState) {
    // Without a rate, the park button is not bound at all.
    val rate = state.rate ?: return
    // Example: a shortcut-only rate with exactly one shortcut offers no choice, so a quote is
    // requested straight away. With two shortcuts, or with any rate that is not shortcut-only, the
    // park button is bound instead.
    if (rate.isShortcutsOnly && rate.shortcuts?.size == 1) {
        viewModel.requestQuote()
        return
    }
    bindParkButton()
}

/**
 * Bind header views for selected zone, vehicle, and/or space
 */
private fun CreateSessionController.bindRateHeader(state: ViewState) {
    val zoneNumber = view?.findViewById<TextView>(R.id.zoneText)
    val zoneTitle = view?.findViewById<TextView>(R.id.zoneTitleTextView)
    // With an operator login, the zone number, title, divider and info button are hidden; the
    // texts below are still set on them.
    if (viewModel.hasOperatorLogin()) {
        zoneNumber?.visibility = View.GONE
        zoneTitle?.visibility = View.GONE
        view?.findViewById<View>(R.id.zoneDivider)?.visibility = View.GONE
        view?.findViewById<ImageButton>(R.id.infoButton)?.visibility = View.GONE
    }
    view?.findViewById<TextView>(R.id.plateTitleTextView)?.let { v ->
        v.text = activity?.getString(R.string.vehicle)
    }
    view?.findViewById<TextView>(R.id.spaceTitleTextView)?.let { v ->
        v.text = activity?.getString(R.string.space)
    }
    zoneNumber?.text = state.selectedZone?.number
    view?.findViewById<TextView>(R.id.spaceTextView)?.let { v ->
        v.text = state.selectedSpace?.number
    }
    view?.findViewById<TextView>(R.id.plateText)?.let { v ->
        v.text = state.selectedVehicle?.getDisplayName()
    }
    zoneTitle?.text = resolveZoneTitle(state)
}

/**
 * Show or hide space notifications buttons
 */
private fun CreateSessionController.bindSpaceNotifications(state: ViewState) {
    // A space policy counts only when it is non-null and non-empty. It decides the button's
    // visibility only when there are no availability notifications.
    val hasSpacePolicy = !state.selectedSpace?.spacePolicy.isNullOrEmpty()
    val space = state.spaceAvailability
    val notifications = space?.notifications
    val spaceNotificationButton = view?.findViewById<ImageButton>(R.id.spaceNotificationButton)
    if (notifications.isNullOrEmpty()) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        spaceNotificationButton?.visibility = if (hasSpacePolicy) View.VISIBLE else View.INVISIBLE
    } else {
        // Availability notifications take precedence over the policy: they are shown as warnings,
        // and the button becomes a warning icon tinted with the warn color.
        showNotifications(notifications, CreateSessionController.NoticeLevel.WARNING)
        spaceNotificationButton?.setImageResource(R.drawable.ic_warning)
        spaceNotificationButton?.setColorFilter(ContextCompat.getColor(activity as Context, R.color.warn))
        spaceNotificationButton?.visibility = View.VISIBLE
    }
}

/**
 * Show the rate picker hint when needed and bind the park button
 */
private fun CreateSessionController.bindParkButton() {
    // A null user id is ignored. Both the hint layout and the hint check depend on the v3
    // setting.
    viewModel.userIdLiveData.observe(this) { userId ->
        userId ?: return@observe
        // The observer runs for each emitted non-null user id, and the v3 flag passed to the hint
        // check is read from the live state at that moment.
        if (viewModel.checkLorlaVoHint(userId, viewModel.stateLiveData.value?.appSettings?.isAppUsingV3LorlaVo == true)) {
            showLorlaVoHint()
        }
    }
    // Each click requests a quote and dismisses the hint.
    compositeDisposable.addDisposable(view?.findViewById<LoadingButton>(R.id.parkButton)?.button?.throttledClicks()?.subscribe {
        viewModel.requestQuote()
        hideLorlaVoHint()
    })
}

/**
 * Attach a rate picker to the rate picker container
 */
private fun CreateSessionController.attachLorlaVoView(picker: ScrollSettings?) {
    // For shortcut-only rates the picker is null and nothing is attached, but revealRateState
    // still runs.
    if (picker != null) {
        view?.findViewById<FrameLayout>(R.id.lorlaVo)?.addView(picker)
        // Drops the listener from attachLorlaVo, whose onReady starts the scene transition. The
        // increment listener bound next has an empty onReady, so a later ready signal does not
        // transition again.
        picker.setListener(null)
        bindIncrementListener(picker)
    }
    // After the picker is in place, so its selection can be reset or scrolled.
    revealRateState()
}

/**
 * Set the duration and fee for the given controller
 */
private fun CreateSessionController.setDurationAndFee(duration: Long, fee: Float) {
    // Uses the same picker choice as updateShortcuts, but reads the setting from the live state
    // instead of a passed state.
    val shortcutPicker: PickerEvents? = when {
        viewModel.stateLiveData.value?.appSettings?.isAppUsingV3LorlaVo == true -> lorlaVoV3Fragment.shortcutPicker
        else -> view?.findViewById<ShortcutPicker>(R.id.shortcutPicker)
    }
    // The picker's duration is set first; updateDurationText then calls onDurationSelected and
    // rewrites the labels, and the fee button is updated last.
    shortcutPicker?.setDuration(duration)
    updateDurationText(duration)
    updateFeeButton(fee)
}

/**
 * Bind a listener to the given amount picker
 */
private fun CreateSessionController.bindIncrementListener(picker: ScrollSettings) {
    // Only the layout ShortcutPicker is used, since this listener serves the legacy scroll picker.
    val shortcutPicker = view?.findViewById<ShortcutPicker>(R.id.shortcutPicker)
    // If the activity or its resources are missing, no listener is set, and the picker stays
    // without one after attachLorlaVoView cleared it.
    activity?.apply {
        resources?.let {
            picker.setListener(object : ScrollSettings.Listener {
                override fun onShortcutSelected(shortcut: PickerRate.Shortcut) {
                    shortcutPicker?.setDuration(shortcut.duration)
                }

                override fun onMaxReached(increment: Increment) {
                    this@bindIncrementListener.activity?.let { activity ->
                        showNotifications(NotificationConfig.error(activity.getString(R.string.max_duration_reached)))
                        // Fall back to the last increment that can still be selected
                        val target = picker.increments.last { inc -> inc.isChargeable && !inc.shouldSkip }
                        // If the limit was hit on the fallback itself, nothing more happens.
                        // Otherwise the fallback is applied as if selected and the picker scrolls
                        // to it. Example: with increments 30, 60 and 90 where 90 is not
                        // chargeable, reaching 90 selects 60 and scrolls to index 1.
                        if (target != increment) {
                            onIncrementSelected(target)
                            val targetIndex = picker.increments.indexOf(target)
                            // indexOf gives -1 for an absent element, and the check keeps that
                            // value from reaching scrollToIndex.
                            if (targetIndex >= 0) {
                                picker.scrollToIndex(targetIndex)
                            }
                        }
                    }
                }

                override fun onMinReached(increment: Increment) {
                    println("We hit our min: $increment")
                }

                override fun onIncrementSelected(increment: Increment) {
                    if (this@bindIncrementListener.activity != null) {
                        // Increments whose duration is 0 are ignored. Otherwise the totals, not
                        // the step's own duration, feed the labels and fee, and any shortcut pill
                        // is deselected because the value came from the scroll picker.
                        if (increment.duration != 0L) {
                            setDurationAndFee(increment.totalDuration, increment.totalFee)
                            shortcutPicker?.clearSelection()
                            // An increment with no shortcuts also resets the shortcut picker's
                            // duration to 0.
                            if (increment.shortcuts.isEmpty()) {
                                shortcutPicker?.setDuration(0L)
                            }
                            analytics.logEvent("create_session_picker_change")
                        }
                    }
                }

                // Any touch on the picker dismisses the rate picker hint.
                override fun onInteraction() {
                    hideLorlaVoHint()
                }

                override fun onReady() {}
            })
        }
    }
}

/**
 * Bind duration changes triggered by selecting shortcuts
 */
private fun CreateSessionController.bindShortcutSelection(state: ViewState, rate: Rate) {
    // The listener goes on the same picker that updateShortcuts filled; if none is found, the
    // assignment is skipped.
    when {
        state.appSettings?.isAppUsingV3LorlaVo == true -> lorlaVoV3Fragment.shortcutPicker
        else -> view?.findViewById<ShortcutPicker>(R.id.shortcutPicker)
    }?.listener = object : PickerEvents.AmountPickerListener<Rate.Shortcut> {
        override fun onItemSelected(item: Rate.Shortcut) {
            hideLorlaVoHint()
            analytics.logEvent("create_session_shortcut_pill")
            // Legacy rates that are not shortcut-only move the scroll picker to the shortcut, and
            // v3 sets the fragment value to the shortcut's duration. Legacy shortcut-only rates
            // have no picker to move.
            if (state.appSettings?.isAppUsingV3LorlaVo != true && !rate.isShortcutsOnly) {
                (view?.findViewById<FrameLayout>(R.id.lorlaVo)?.children?.firstOrNull() as? ScrollSettings)
                    ?.selectShortcut(item.toPickerShortcut())
            } else {
                if (state.appSettings?.isAppUsingV3LorlaVo == true) {
                    lorlaVoV3Fragment.setValue(item.duration.toInt())
                }
            }
            // Every branch ends in the shared duration and fee update.
            setDurationAndFee(item.duration, item.parkingFee)
        }

        override fun onSelectionCleared() {}
    }
}

/**
 * Dismiss the rate picker hint
 */
private fun CreateSessionController.hideLorlaVoHint() {
    // Must match the tag used in showLorlaVoHint.
    dismissNotification("lorlaVoNotifTag")
}

/**
 * Fade in all rate copy content
 */
private fun CreateSessionController.fadeInRateViews() {
    // Each view fades in only when its alpha is exactly 0, and alphaBy(1f) takes it to 1 over one
    // second. Views already visible are left alone, so repeated calls do not stack.
    view?.findViewById<TextView>(R.id.durationTextFor)?.let { v ->
        if (v.alpha == 0f) {
            v.animate().setDuration(1000L).alphaBy(1f).setInterpolator(FastOutSlowInInterpolator())?.start()
        }
    }
    view?.findViewById<TextView>(R.id.durationTextUntil)?.let { v ->
        if (v.alpha == 0f) {
            v.animate().setDuration(1000L).alphaBy(1f).setInterpolator(FastOutSlowInInterpolator())?.start()
        }
    }
    view?.findViewById<LoadingButton>(R.id.parkButton)?.let { v ->
        if (v.alpha == 0f) {
            v.animate().setDuration(1000L).alphaBy(1f).setInterpolator(FastOutSlowInInterpolator())?.start()
        }
    }
    view?.findViewById<FrameLayout>(R.id.lorlaVo)?.let { v ->
        if (v.alpha == 0f) {
            v.animate().setDuration(1000L).alphaBy(1f).setInterpolator(FastOutSlowInInterpolator())?.start()
        }
    }
}

/**
 * Applies the rate state to the freshly attached views, and returns without doing anything when
 * the live state has no rate.
 */
private fun CreateSessionController.revealRateState() {
    val rate = viewModel.stateLiveData.value?.rate ?: return
    when {
        rate.isShortcutsOnly -> {
            // Shortcut-only rates show the first shortcut's duration on the pill picker and in the
            // labels; the fee is not set here.
            rate.shortcuts?.getOrNull(0)?.let { shortcut ->
                view?.findViewById<ShortcutPicker>(R.id.shortcutPicker)?.setDuration(shortcut.duration)
                updateDurationText(shortcut.duration)
            }
            view?.findViewById<LoadingButton>(R.id.parkButton)?.let { parkButton ->
                if (parkButton.alpha == 0f) {
                    parkButton.animate()
                        .setDuration(1000L)
                        .alphaBy(1f)
                        .setInterpolator(FastOutSlowInInterpolator())
                        ?.start()
                }
            }
        }
        else -> {
            val picker = view?.findViewById<FrameLayout>(R.id.lorlaVo)
                ?.children?.firstOrNull() as? ScrollSettings
            // Scroll to the quoted duration when there is one, otherwise reset the picker
            val quote = viewModel.stateLiveData.value?.quote
            if (quote != null) {
                // Gives the quote length in whole minutes. Example: a start and end 5420 seconds
                // apart give 90, because integer division drops the 20 seconds.
                val duration = (quote.endTime.toEpochSecond() - quote.startTime.toEpochSecond()) / 60
                if (picker != null) {
                    picker.scrollToDuration(duration)
                    return
                }
            }
            // Reached without a quote, or when no ScrollSettings sits in the frame; in the latter
            // case the reset is skipped as well.
            picker?.resetSelection(true)
        }
    }
}

/**
 * Update the durationTextFor and durationTextUntil views
 */
private fun CreateSessionController.updateDurationText(duration: Long) {
    // onDurationSelected runs before the labels are built from the rate's createdAt and timezone;
    // both the state and its rate must be present.
    onDurationSelected(duration)
    val rate = viewModel.stateLiveData.value!!.rate!!
    val durationTexts = buildParkDurationLabel(activity as Context, duration, rate.createdAt, rate.timezone)
    // The label builder returns a pair: the first value goes to the "for" text and the second to
    // the "until" text.
    view?.findViewById<TextView>(R.id.durationTextFor)?.text = durationTexts.first
    view?.findViewById<TextView>(R.id.durationTextUntil)?.text = durationTexts.second
}

/**
 * Setup the View to display the DurationSelectionFragment
 */
private fun CreateSessionController.setupIncrementFragment(state: ViewState) {
    // Without an increments table, the v3 fragment is not created and no observers are added.
    val rate = state.rate!!
    if (rate.increments != null) {
        // The fragment receives the increment values themselves, in rate order. The value it later
        // emits is matched against these values, not used as a list index.
        val incrementValues = rate.increments!!.rates
            .map { fare -> fare.increment }
            .toIntArray()
        // Each call replaces lorlaVoV3Fragment, which updateShortcuts, setDurationAndFee and
        // bindShortcutSelection all read. The shortcuts argument becomes null when the list is not
        // an ArrayList.
        lorlaVoV3Fragment = DurationSelectionFragment.newInstance(
            incrementValues,
            rate.shortcuts as? ArrayList<Rate.Shortcut>,
            state.selectedZone!!.settings.isCommercial
        )
        (activity as? AppCompatActivity)?.supportFragmentManager?.let { fragmentManager ->
            val frame = view?.findViewById<ViewGroup>(R.id.durationSelectionContainer) ?: return@let
            // Old views are cleared before the fragment replaces the container's content. If the
            // container is absent, the fragment is not committed, but the observers below are
            // still added.
            frame.removeAllViews()
            fragmentManager.beginTransaction().apply {
                replace(
                    frame.id,
                    lorlaVoV3Fragment,
                    "RATE_PICKER_V3_FRAGMENT"
                )
            }.commit()
        }
        lorlaVoV3Fragment.getValueLiveData().observe(this) { position ->
            position ?: return@observe
            // Example: with increments 15, 30 and 60 and an emitted value of 30, the 30 fare is
            // chosen and a 30 duration is set with its parking fee. A value with no matching fare
            // changes nothing.
            val fare = rate.increments!!.rates.firstOrNull { f -> f.increment == position }
            if (fare != null) {
                setDurationAndFee(fare.increment.toLong(), fare.fees.parkingFee)
            }
        }

        // In v3, updateShortcuts and bindShortcutSelection act on the fragment's shortcutPicker,
        // so they run only after the fragment reports its shortcuts as loaded.
        lorlaVoV3Fragment.shortcutsLoaded.observe(this) {
            // Refresh the shortcuts and their selection listener
            updateShortcuts(state)
            bindShortcutSelection(state, rate)
        }
    }
}
// endregion
