/*
 * Lets the user choose a parking duration, held as an Int in valueLiveData, from a fixed list of
 * allowed increments passed in the fragment arguments. A minutes row and an hours row each have
 * minus and plus buttons that step the value. Tapping a row's value opens a NumberPicker dialog,
 * and the pick is applied when that dialog is cancelled. incrementValue and decrementValue map a
 * step or a pick onto an entry of increments, with fallbacks when no entry matches exactly, and
 * pass the result to setValue, which clamps it to minValue..maxValue and posts it. The posted
 * value reaches onValueChanged, which redraws both rows, shows or hides the buttons, syncs both
 * pickers and can show a max-time card.
 */
package parking.duration

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import app.time.ceilOrNull
import app.time.toHoursPart
import app.time.toMinutesPart

import app.ui.base.BaseFragment
import app.ui.notification.NotificationConfig
import app.util.parseHtml

import com.passportparking.mobile.asburypark.R

import io.parking.core.data.rate.Rate
import io.parking.core.ui.widgets.picker.shortcut.V3ShortcutPicker


class DurationSelectionFragment : BaseFragment() {

    /**
     * Holds the selected duration; it is null until setupViews posts minValue, and onValueChanged
     * ignores null. Writes go through setValue, so reading .value right after a write still
     * returns the old value until the posted task runs on the main thread.
     */
    private var valueLiveData: MutableLiveData<Int?> = MutableLiveData(null)
    private val valueObserver = Observer<Int?> { onValueChanged(it) }
    /**
     * Allowed durations, read from the INCREMENTS argument in onViewCreated. Lookups use indexOf,
     * so a value that is not in this array gives index -1 and takes the fallback branches. The
     * example used below is [15, 30, 60, 90, 120].
     */
    private lateinit var increments: IntArray
    /**
     * Smallest and largest entries of increments, set in setupViews. setValue clamps to this
     * range, and the buttons are hidden when the value reaches either end.
     */
    private var minValue = 0
    private var maxValue = 0

    /**
     * Dialog content and title views, assigned by createMinutesDialog and createHoursDialog.
     * onValueChanged and readPickerValue use them, which works because the observer fires only
     * after onViewCreated has built both dialogs.
     */
    private lateinit var minutesDialogView: View
    private lateinit var minutesDialogTitleView: View
    private lateinit var hoursDialogView: View
    private lateinit var hoursDialogTitleView: View

    /**
     * Each row has one listener for both of its buttons. The handler tells minus from plus by the
     * clicked view's id, because both rows reuse the same button ids.
     */
    private val minutesClickListener = View.OnClickListener { onMinutesButtonClick(it) }
    private val hoursClickListener = View.OnClickListener { onHoursButtonClick(it) }

    private fun onMinutesButtonClick(view: View) {
        when (view.id) {
            R.id.v_leftActionButton ->
                decrementValue(DurationUnit.MINUTES)
            R.id.v_rightActionButton ->
                incrementValue(DurationUnit.MINUTES)
        }
    }

    private fun onHoursButtonClick(view: View) {
        when (view.id) {
            R.id.v_leftActionButton ->
                decrementValue(DurationUnit.HOURS)
            R.id.v_rightActionButton ->
                incrementValue(DurationUnit.HOURS)
        }
    }

    // A value of 0 steps to the next increment; a positive value is the amount picked in a dialog.
    private fun incrementValue(
        timeUnit: DurationUnit,
        value: Int = 0
    ) {

        // The non-null assertion requires a value to be present; setupViews posts the first one.
        val currentValue: Int =
            valueLiveData.value!!
        val currentIndex: Int =
            increments.indexOf(currentValue)
        var targetDuration = 0
        // Picked path: rebuilds the full duration from the unchanged part plus the pick. With a
        // current value of 90, an hours pick of 2 gives 30 + 120 = 150, and a minutes pick of 45
        // gives 60 + 45 = 105. Each result must match an increment exactly, or the index is -1.
        val targetIndex = if (value > 0) {
            when (timeUnit) {
                DurationUnit.MINUTES -> {
                    targetDuration = currentValue.toHoursPart() * 60 + value
                    increments.indexOf(targetDuration)
                }
                DurationUnit.HOURS -> {
                    targetDuration = currentValue.toMinutesPart() + (value * 60)
                    increments.indexOf(targetDuration)
                }
            }
        } else {
            // Step path: a minutes step moves to the next array entry. An hours step adds 60 and
            // looks up that exact sum, so the hours plus button goes from 30 to 90, and from 90 it
            // looks for 150.
            when (timeUnit) {
                DurationUnit.MINUTES ->
                    currentIndex + 1
                DurationUnit.HOURS ->
                    (currentValue + 60)
                        .let { increments.indexOf(it) }
            }
        }
        // A missed lookup, or a step past the last entry, lands here. Hours jump to the largest
        // increment, so 150 becomes 120. Minutes use ceilOrNull on targetDuration and fall back to
        // maxValue on null; on the step path targetDuration is still 0 at this point.
        if (targetIndex == -1 || (targetIndex >= (increments.lastIndex + 1))) {
            when (timeUnit) {
                DurationUnit.HOURS ->
                    setValue(increments.max())
                DurationUnit.MINUTES -> {
                    val ceil: Int =
                        increments.ceilOrNull(targetDuration)
                            ?: maxValue
                    setValue(ceil)
                }
            }
        } else {
            val targetValue: Int =
                increments[targetIndex]
            setValue(targetValue)
        }
    }

    // No value steps to the previous increment; a value (0 too) is the amount picked in a dialog.
    private fun decrementValue(
        timeUnit: DurationUnit,
        value: Int? = null
    ) {

        val currentValue: Int =
            valueLiveData.value!!
        val currentIndex: Int =
            increments.indexOf(currentValue)
        var targetDuration = 0
        // Here null, not 0, marks a step, because a picked 0 is a real choice. The minutes dialog
        // sends 0 to this method whenever the rebuilt value is below the current one.
        val targetIndex = if (value != null) {
            when (timeUnit) {
                DurationUnit.MINUTES -> {
                    targetDuration = currentValue.toHoursPart() * 60 + value
                    increments.indexOf(targetDuration)
                }
                DurationUnit.HOURS -> {
                    targetDuration = currentValue.toMinutesPart() + (value * 60)
                    increments.indexOf(targetDuration)
                }
            }
        } else {
            // Hours step: above 60 it subtracts 60 and looks up the result, so 120 becomes 60. At
            // 60 or below it jumps straight to minValue's index, so 60 becomes 15.
            when (timeUnit) {
                DurationUnit.MINUTES ->
                    currentIndex - 1
                DurationUnit.HOURS ->
                    if (currentValue > 60) {
                        targetDuration = currentValue - 60
                        increments.indexOf(targetDuration)
                    } else {
                        increments.indexOf(minValue)
                    }
            }
        }
        // A missed lookup, or a minutes step from index 0 (which gives -1), lands here. Hours take
        // the largest increment not above targetDuration, or minValue if there is none, so from
        // 100 the target 40 gives 30. Minutes use ceilOrNull on targetDuration and fall back to
        // minValue.
        if (targetIndex < 0) {
            when (timeUnit) {
                DurationUnit.HOURS ->
                    setValue(increments.lastOrNull { it <= targetDuration } ?: minValue)
                DurationUnit.MINUTES -> {
                    val ceil =
                        increments.ceilOrNull(targetDuration)
                            ?: minValue
                    setValue(ceil)
                }
            }
        } else {
            val targetValue: Int =
                increments[targetIndex]
            setValue(targetValue)
        }
    }

    /**
     * Set in setupShortcuts only when shortcuts were passed, and cleared in onDestroyView so it
     * does not outlive the view.
     */
    var shortcutPicker: V3ShortcutPicker? = null
        private set

    /**
     * Posted true once setupShortcuts has run for the current view, and false in onDestroyView.
     */
    val shortcutsLoaded = MutableLiveData(false)
    fun getValueLiveData(): MutableLiveData<Int?> {
        return valueLiveData
    }

    /**
     * Every change to the duration passes through here. coerceIn keeps the value between minValue
     * and maxValue, and postValue delivers it to onValueChanged on a later main-thread pass, not
     * synchronously.
     */
    fun setValue(value: Int) {
        valueLiveData.postValue(value.coerceIn(minValue, maxValue))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View {
        return inflater.inflate(R.layout.view_rate_duration_selection_v3, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Observing with viewLifecycleOwner ties the observer to this view. Callbacks start only
        // once that lifecycle is started, which is after this method has built the dialogs.
        valueLiveData.observe(viewLifecycleOwner, valueObserver)
        // A missing argument yields an empty array, which setupViews cannot handle because min()
        // and max() throw on an empty array.
        increments = arguments?.getIntArray("INCREMENTS")
            ?: IntArray(0)
        // Order matters: setupViews fills minValue and maxValue from increments, and the dialogs
        // below build their picker values from increments as well.
        setupShortcuts(view)
        setupViews(view)
        val minutesDialog: AlertDialog = createMinutesDialog()
        val hoursDialog: AlertDialog = createHoursDialog()
        val minuteSelectorContainer: View =
            view.findViewById(R.id.v_minuteSelectorContainer)
        val selectMinutesButton: LinearLayout =
            minuteSelectorContainer.findViewById(R.id.v_selectDurationButton)
        selectMinutesButton.setOnClickListener { showMinutesDialog(minutesDialog, it) }

        val hourSelectorContainer: View =
            view.findViewById(R.id.v_hourSelectorContainer)
        val selectHoursButton: LinearLayout =
            hourSelectorContainer.findViewById(R.id.v_selectDurationButton)
        selectHoursButton.setOnClickListener { showHoursDialog(hoursDialog, it) }
    }

    private fun createHoursDialog(): AlertDialog {
        // The hours picker lists each distinct hours part of the increments in first-seen order,
        // so [15, 30, 60, 90, 120] gives 0, 1, 2. A picker index equals its hour only when no hour
        // is skipped, so readers convert through displayedValues.
        val hours: Array<String> =
            increments.map { (it.toHoursPart()).toString() }
                .distinct()
                .toTypedArray()
        hoursDialogView = layoutInflater
            .inflate(R.layout.view_dialog_picker, null)
            .apply {
                findViewById<NumberPicker>(R.id.numberPicker).apply {
                    this.minValue = 0
                    this.maxValue = hours.lastIndex
                    this.displayedValues = hours
                }
            }
        hoursDialogTitleView = layoutInflater
            .inflate(R.layout.view_dialog_picker_title, null)
            .apply {
                findViewById<TextView>(R.id.v_dialogTitle).apply {
                    val title: String =
                        this@DurationSelectionFragment.resources.getQuantityString(R.plurals.hrStr, 59)
                    text = parseHtml(title)
                }
            }

        return AlertDialog.Builder(activity as Context)
            .setCustomTitle(hoursDialogTitleView)
            .setView(hoursDialogView)
            .create().apply {
                // The dialog has no buttons, so cancelling it, for example with back, is how a
                // pick is applied. The pick is compared with the current hours part: if they are
                // equal nothing happens, otherwise the rebuilt duration decides the direction.
                // From 90, picking 0 gives 0 * 60 + 30 = 30, which is below 90, so decrementValue
                // runs; picking 2 gives 150, so incrementValue runs.
                setOnCancelListener {
                    valueLiveData.value?.let { currentValue: Int ->
                        val timeUnit: DurationUnit =
                            DurationUnit.HOURS
                        val pickedValue: Int =
                            readPickerValue(timeUnit)
                        if (pickedValue == currentValue.toHoursPart()) {
                            return@setOnCancelListener
                        } else if ((pickedValue * 60 + currentValue.toMinutesPart()) < currentValue) {
                            decrementValue(timeUnit, pickedValue)
                        } else {
                            incrementValue(timeUnit, pickedValue)
                        }
                    }
                }
                // Updates the title's value line while the wheel turns, converting the wheel index
                // back to an hour through displayedValues before choosing the plural form.
                hoursDialogView.findViewById<NumberPicker>(R.id.numberPicker)
                    .setOnValueChangedListener { _, _, newVal ->
                        val hours: Int =
                            hoursDialogView
                                .findViewById<NumberPicker>(R.id.numberPicker)
                                .displayedValues[newVal]
                                .toInt()

                        hoursDialogTitleView.findViewById<TextView>(R.id.v_valueTitle).apply {
                            val title: String =
                                this@DurationSelectionFragment.resources.getQuantityString(R.plurals.hrStrFull, hours, hours)
                            text = title
                        }
                    }
            }
    }

    private fun createMinutesDialog(): AlertDialog {
        // All minutes from 0 to 59 are offered, whichever increments exist, so the picker index
        // equals the minute.
        val minutes: Array<String> =
            IntArray(60) { it }
                .map { it.toString() }
                .toTypedArray()

        minutesDialogView = layoutInflater
            .inflate(R.layout.view_dialog_picker, null)
            .apply {
                findViewById<NumberPicker>(R.id.numberPicker).apply {
                    this.minValue = 0
                    this.maxValue = minutes.lastIndex
                    this.displayedValues = minutes
                }
            }

        minutesDialogTitleView = layoutInflater
            .inflate(R.layout.view_dialog_picker_title, null)
            .apply {
                findViewById<TextView>(R.id.v_dialogTitle).apply {
                    val title: String =
                        this@DurationSelectionFragment.resources.getQuantityString(R.plurals.minuteStr, 59)
                    text = parseHtml(title)
                }
            }

        return AlertDialog.Builder(activity as Context)
            .setCustomTitle(minutesDialogTitleView)
            .setView(minutesDialogView)
            .create().apply {
                // Applies the same cancel-to-apply rule as the hours dialog, using the minutes
                // part. From 90, picking 45 rebuilds 60 + 45 = 105, which is not below 90, so
                // incrementValue runs; since 105 is not an increment, the ceilOrNull fallback
                // decides the result. Picking 0 there gives 60, which is below 90, so
                // decrementValue receives a non-null 0.
                setOnCancelListener {
                    valueLiveData.value?.let { currentValue: Int ->
                        val timeUnit: DurationUnit =
                            DurationUnit.MINUTES
                        val pickedValue: Int =
                            readPickerValue(timeUnit)
                        if (pickedValue == currentValue.toMinutesPart()) {
                            return@setOnCancelListener
                        } else if ((pickedValue + currentValue.toHoursPart() * 60) < currentValue) {
                            decrementValue(timeUnit, pickedValue)
                        } else {
                            incrementValue(timeUnit, pickedValue)
                        }
                    }
                }
                // Index and minute are equal here, so newVal is used directly for the title.
                minutesDialogView.findViewById<NumberPicker>(R.id.numberPicker)
                    .setOnValueChangedListener { _, _, newVal ->

                        minutesDialogTitleView.findViewById<TextView>(R.id.v_valueTitle).apply {
                            val title: String =
                                this@DurationSelectionFragment.resources.getQuantityString(R.plurals.minuteStrFull, newVal, newVal)
                            text = title
                        }
                    }
            }
    }

    private fun setupShortcuts(v: View) {

        // Shortcuts are optional. With none, the picker view is hidden and shortcutPicker stays
        // null.
        val shortcuts: ArrayList<Rate.Shortcut> =
            arguments?.getParcelableArrayList<Rate.Shortcut>("SHORTCUTS")
                ?: arrayListOf()

        if (shortcuts.isNotEmpty()) {
            shortcutPicker = v.findViewById(R.id.v_shortcuts)
            shortcutPicker?.setShortcuts(shortcuts, arguments?.getBoolean("isCommercialZoneSelected") ?: false)
        } else {
            v.findViewById<V3ShortcutPicker>(R.id.v_shortcuts)?.visibility = View.GONE
        }
        // Posted whether or not shortcuts were shown, so anything waiting on it is released in
        // both cases.
        shortcutsLoaded.postValue(true)
    }

    private fun setupViews(v: View) {

        v.findViewById<View>(R.id.v_minuteSelectorContainer)
            .findViewById<TextView>(R.id.v_actionTitle)
            .apply {
                val title: String =
                    this@DurationSelectionFragment.resources.getQuantityString(R.plurals.minuteStr, 59)
                text = parseHtml(title)
            }

        v.findViewById<View>(R.id.v_hourSelectorContainer)
            .findViewById<TextView>(R.id.v_actionTitle)
            .apply {
                val title: String =
                    this@DurationSelectionFragment.resources.getQuantityString(R.plurals.hrStr, 23)
                text = parseHtml(title)
            }
        v.findViewById<View>(R.id.v_minuteSelectorContainer)
            .findViewById<CardView>(R.id.v_leftActionButton)
            .setOnClickListener(minutesClickListener)
        v.findViewById<View>(R.id.v_minuteSelectorContainer)
            .findViewById<CardView>(R.id.v_rightActionButton)
            .setOnClickListener(minutesClickListener)

        v.findViewById<View>(R.id.v_hourSelectorContainer)
            .findViewById<CardView>(R.id.v_leftActionButton)
            .setOnClickListener(hoursClickListener)
        v.findViewById<View>(R.id.v_hourSelectorContainer)
            .findViewById<CardView>(R.id.v_rightActionButton)
            .setOnClickListener(hoursClickListener)

        // min() and max() need a non-empty array. Posting minValue starts every new view at the
        // shortest duration.
        minValue = increments.min()
        maxValue = increments.max()
        setValue(minValue)

        val bundle = arguments
        // In a commercial zone, both rows switch their minus and plus icons and their value box
        // background to the same three commercial drawables.
        if (bundle != null && bundle.getBoolean("isCommercialZoneSelected")) {
            val counterMinus: Drawable? =
                ResourcesCompat
                    .getDrawable(resources, R.drawable.counter_minus_commercial, null)
            val counterPlus: Drawable? =
                ResourcesCompat
                    .getDrawable(resources, R.drawable.counter_plus_commercial, null)
            val dashedLine: Drawable? =
                ResourcesCompat
                    .getDrawable(resources, R.drawable.dashed_line_commercial, null)
            v.findViewById<View>(R.id.v_minuteSelectorContainer)
                .let {
                    it.findViewById<CardView>(R.id.v_leftActionButton)
                        .findViewById<ImageView>(R.id.v_leftActionButtonIcon)
                        .setImageDrawable(counterMinus)
                    it.findViewById<CardView>(R.id.v_rightActionButton)
                        .findViewById<ImageView>(R.id.v_rightActionButtonIcon)
                        .setImageDrawable(counterPlus)
                    it.findViewById<LinearLayout>(R.id.v_selectDurationButton)
                        .background = dashedLine
                }
            v.findViewById<View>(R.id.v_hourSelectorContainer)
                .let {
                    it.findViewById<CardView>(R.id.v_leftActionButton)
                        .findViewById<ImageView>(R.id.v_leftActionButtonIcon)
                        .setImageDrawable(counterMinus)
                    it.findViewById<CardView>(R.id.v_rightActionButton)
                        .findViewById<ImageView>(R.id.v_rightActionButtonIcon)
                        .setImageDrawable(counterPlus)
                    it.findViewById<LinearLayout>(R.id.v_selectDurationButton)
                        .background = dashedLine
                }
        }
    }

    private fun showMinutesDialog(minutesDialog: AlertDialog, view: View) {
        minutesDialog.show()
    }

    /**
     * Reads the displayed label, not the index, so the hours picker yields a real hour count even
     * when its list skips hours.
     */
    private fun readPickerValue(timeUnit: DurationUnit): Int =
        when (timeUnit) {
            DurationUnit.MINUTES ->
                ((minutesDialogView.findViewById<NumberPicker>(R.id.numberPicker))
                    .let {
                        it.displayedValues[it.value]
                    }
                    .toInt())
            DurationUnit.HOURS ->
                ((hoursDialogView.findViewById<NumberPicker>(R.id.numberPicker))
                    .let {
                        it.displayedValues[it.value]
                    }
                    .toInt())
        }

    private fun showHoursDialog(hoursDialog: AlertDialog, view: View) {
        hoursDialog.show()
    }

    private fun onValueChanged(value: Int?) {

        if (value == null)
            return
        // Each row shows one part of the value, so 90 shows 30 in the minutes row and 1 in the
        // hours row.
        val minutes: Int =
            value.toMinutesPart()
        view?.findViewById<View>(R.id.v_minuteSelectorContainer)
            ?.findViewById<TextView>(R.id.v_selectedValue)?.apply {
                text = minutes.toString()
            }
        val hours: Int =
            value.toHoursPart()
        view?.findViewById<View>(R.id.v_hourSelectorContainer)
            ?.findViewById<TextView>(R.id.v_selectedValue)?.apply {
                text = hours.toString()
            }

        // The minutes buttons compare the whole value with the range ends, while the hours buttons
        // compare only hours parts. With range 15..120 and value 90, both hours buttons stay
        // visible, because 1 is above 0 and below 2.
        val isAboveMin: Boolean = value > minValue
        val isBelowMax: Boolean = value < maxValue
        updateMinutesButtons(isAboveMin, isBelowMax)

        val isAboveMinHours: Boolean = hours > minValue.toHoursPart()
        val isBelowMaxHours: Boolean = hours < maxValue.toHoursPart()
        updateHoursButtons(isAboveMinHours, isBelowMaxHours)

        // Moves each wheel to the current part so a reopened dialog starts there, then refreshes
        // that dialog's title from what the wheel now shows.
        minutesDialogView.findViewById<NumberPicker>(R.id.numberPicker)
            .apply {
                this.value = displayedValues.indexOf(minutes.toString())
            }
        (readPickerValue(DurationUnit.MINUTES))
            .let {
                minutesDialogTitleView.findViewById<TextView>(R.id.v_valueTitle).apply {
                    val minutesTitle = this@DurationSelectionFragment.resources.getQuantityString(R.plurals.minuteStrFull, it, it)
                    text = minutesTitle
                }
            }
        hoursDialogView.findViewById<NumberPicker>(R.id.numberPicker)
            .apply {
                this.value = displayedValues.indexOf(hours.toString())
            }
        (readPickerValue(DurationUnit.HOURS))
            .let {
                hoursDialogTitleView.findViewById<TextView>(R.id.v_valueTitle).apply {
                    val hourTitle = this@DurationSelectionFragment.resources.getQuantityString(R.plurals.hrStrFull, it, it)
                    text = hourTitle
                }
            }

        // The max-time card appears only when the clamped value equals the upper end exactly.
        if (value == maxValue)
            showMaxTimeReached()
    }

    private fun updateHoursButtons(
        showMinus: Boolean,
        showPlus: Boolean
    ) {
        view?.findViewById<View>(R.id.v_hourSelectorContainer)
            ?.findViewById<CardView>(R.id.v_leftActionButton)
            ?.apply {
                // Alpha 0 hides a disabled button completely instead of greying it out; the same
                // rule applies to all four buttons.
                isEnabled = showMinus
                alpha = if (showMinus)
                    1f
                else
                    0f
            }
        view?.findViewById<View>(R.id.v_hourSelectorContainer)
            ?.findViewById<CardView>(R.id.v_rightActionButton)
            ?.apply {
                isEnabled = showPlus
                alpha = if (showPlus)
                    1f
                else
                    0f
            }
    }

    private fun updateMinutesButtons(
        showMinus: Boolean,
        showPlus: Boolean
    ) {
        view?.findViewById<View>(R.id.v_minuteSelectorContainer)
            ?.findViewById<CardView>(R.id.v_leftActionButton)
            ?.apply {
                isEnabled = showMinus
                alpha = if (showMinus)
                    1f
                else
                    0f
            }
        view?.findViewById<View>(R.id.v_minuteSelectorContainer)
            ?.findViewById<CardView>(R.id.v_rightActionButton)
            ?.apply {
                isEnabled = showPlus
                alpha = if (showPlus)
                    1f
                else
                    0f
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the picker reference and resetting shortcutsLoaded lets the next view start
        // from the not-loaded state. The fragment object, including valueLiveData and its last
        // value, stays in place.
        shortcutPicker = null
        shortcutsLoaded.postValue(false)
    }

    companion object {

        /**
         * The keys written here are the ones onViewCreated, setupShortcuts and setupViews read
         * back. A null shortcuts list is stored as null and read back as an empty list.
         */
        fun newInstance(
            increments: IntArray,
            shortcuts: ArrayList<Rate.Shortcut>?,
            isCommercialZone: Boolean
        ): DurationSelectionFragment {
            return DurationSelectionFragment()
                .apply {
                    arguments = Bundle().apply {
                        putIntArray("INCREMENTS", increments)
                        putParcelableArrayList("SHORTCUTS", shortcuts)
                        putBoolean("isCommercialZoneSelected", isCommercialZone)
                    }
                }
        }

    }

    enum class DurationUnit {
        MINUTES,
        HOURS
    }

    private fun showMaxTimeReached() {
        view?.findViewById<CardView>(R.id.maxTimeReached)?.let {
            it.visibility = View.VISIBLE
            // Hides the card again after the delay given by NotificationConfig().lifetime.
            // INVISIBLE keeps the card's layout space, so the rows do not shift.
            it.postDelayed(
                { hideMaxTimeReached(it) }, NotificationConfig().lifetime)
        }
    }

    private fun hideMaxTimeReached(card: CardView) {
        card.visibility = View.INVISIBLE
    }

}
