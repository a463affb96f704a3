/*
 * Extension functions on CreateSessionController that wire up the session-creation screen. They
 * attach tap handlers that reset the zone, space or vehicle behind one shared confirmation dialog,
 * show the zone info button, put the fee on the park button, and hand off to payment confirmation.
 * All of them read the controller's view, view model state and activity directly. Lookups through
 * view do nothing when the view is null, but the !! reads of quote, state, rate and activity throw
 * when those are absent. A confirmed reset logs an analytics event and then hands off to the view
 * model.
 */
package app.session.ui

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ImageViewCompat
import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel
import app.document.DocumentNavigator
import app.util.formatCurrencyInLocale
import app.zoneinfo.ZoneInfoController
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.zone.Zone
import io.parking.core.ui.widgets.LoadingButton

fun CreateSessionController.createSession(state: CreateSessionViewModel.ViewState, card: Card? = null) {

    // The caller must have a quote in state, or this throws before anything is shown.
    val quote = state.quote!!

    // The child router is created once, on the childRouterContainer layout, and reused on later
    // calls; setPopsLastView(true) lets its last view be popped.
    if (childRouter == null) {
        val relativeLayout = view?.findViewById<RelativeLayout>(R.id.childRouterContainer)
        childRouter = getChildRouter(relativeLayout as ViewGroup).setPopsLastView(true)
    }

    // A selected space number wins over the vehicle plate. For example, space "12" with plate
    // "ABC123" gives "12"; with no space it gives "ABC123"; with neither it gives an empty string.
    val spaceNumberOrPlate = state.selectedSpace?.number ?: state.selectedVehicle?.licensePlateNumber ?: ""
    val zoneName = state.selectedZone?.name ?: ""
    val zoneNumber = state.selectedZone?.number ?: ""
    val cardId = card?.id

    // open confirm payment
    mainNavigationEventHandler.openConfirmPayment(
        childRouter!!,
        quote.id, null, zoneName = zoneName, spaceOrLPN = spaceNumberOrPlate,
        zoneNumber = zoneNumber, zoneSmsEnabled = state.selectedZone?.settings?.smsEnabled, addedCardId = cardId,
        locationType = state.appSettings?.locationPhrase ?: activity!!.getString(R.string.location_phrase),
        isCommercialZoneSelected = state.selectedZone?.settings?.isCommercial ?: false
    )

    // The selected space is cleared only after the confirm-payment screen has been opened with its
    // number.
    viewModel.clearSelectedSpace()
}

fun CreateSessionController.setupResetDialogs() {
    // With an operator login the zone text gets no tap handler, so the zone cannot be reset from
    // here.
    if (!viewModel.hasOperatorLogin()) {
        view?.findViewById<TextView>(R.id.zoneText)
            ?.setOnClickListener { showChangeZoneDialog(it)}
    }

    // Throws if the view model has not yet published any state.
    val screen = viewModel.stateLiveData.value!!.screen

    // The space and plate reset taps are left off while the screen is still fetching or entering
    // that same value, or checking space availability.
    if (screen != CreateSessionViewModel.Screen.FETCH_SPACES &&
        screen != CreateSessionViewModel.Screen.ENTER_SPACE &&
        screen != CreateSessionViewModel.Screen.CHECK_SPACE_AVAILABILITY) {

        view?.findViewById<TextView>(R.id.spaceTextView)
            ?.setOnClickListener { showChangeSpaceDialog(it)}
    }
    if (screen != CreateSessionViewModel.Screen.FETCH_VEHICLES &&
        screen != CreateSessionViewModel.Screen.ENTER_VEHICLE) {

        view?.findViewById<TextView>(R.id.plateText)
            ?.setOnClickListener { showChangeVehicleDialog(it)}
    }
}

private fun CreateSessionController.showChangeZoneDialog(view: View) {
    this.showConfirmDialog(R.string.update_zone_number) {
        analytics.logEvent("create_session_change_zone")
        // The find-parking zone argument is dropped before changeZone, so the zone passed in from
        // find parking is not applied again.
        args.remove("SELECTED_ZONE_FROM_FIND_PARKING")
        viewModel.changeZone()
    }
}

private fun CreateSessionController.showChangeSpaceDialog(view: View) {
    this.showConfirmDialog(R.string.update_space_number) {
        analytics.logEvent("create_session_change_space")
        viewModel.changeSpace()
    }
}

private fun CreateSessionController.showChangeVehicleDialog(view: View) {
    this.showConfirmDialog(R.string.update_vehicle) {
        analytics.logEvent("create_session_change_vehicle")
        viewModel.changeVehicle()
    }
}

/**
 * Re-lays the zone text centred below the zone title. The tinted info button appears only without
 * an operator login, and only if the layout has one.
 */
fun CreateSessionController.setupZoneNumber(selectedZone: Zone) {
    val zoneTextView = view?.findViewById<TextView>(R.id.zoneText)
    val newLayout = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
    newLayout.addRule(RelativeLayout.CENTER_IN_PARENT)
    newLayout.addRule(RelativeLayout.BELOW, R.id.zoneTitleTextView)
    zoneTextView?.layoutParams = newLayout

    if (!viewModel.hasOperatorLogin()) {
        val infoButton = view?.findViewById<ImageView>(R.id.infoButton)
        if (infoButton != null) {
            ImageViewCompat.setImageTintList(infoButton, ColorStateList.valueOf(toolbarTint))
            infoButton.visibility = View.VISIBLE
            infoButton.setOnClickListener { onZoneInfoClicked(selectedZone, it) }
        }
    }
}

private fun CreateSessionController.onZoneInfoClicked(selectedZone: Zone, view: View) {
    showZoneInfo(selectedZone)
}

/**
 * Every reset dialog shares the update_session_value message. Confirm runs onConfirm, and Cancel
 * only dismisses the dialog.
 */
private fun CreateSessionController.showConfirmDialog(title: Int, onConfirm: () -> Unit) {
    val builder = AlertDialog.Builder(activity as AppCompatActivity)
        .setTitle(title)
        .setMessage(R.string.update_session_value)
        .setPositiveButton(R.string.confirm) { dialog, which -> onConfirm()}
        .setNegativeButton(R.string.cancel) { dialog, which -> dialog.cancel() }
    builder.create().show()
}

fun CreateSessionController.updateFeeButton(fee: Float) {

    // Throws if the state or its rate is null; the rate supplies the currency the fee is formatted
    // in.
    val rate = viewModel.stateLiveData.value?.rate!!

    val continueParkingFeeText = resources?.getString(R.string.button_text_continue_fee,
        formatCurrencyInLocale(fee, rate.currency, activity!!))

    view?.findViewById<LoadingButton>(R.id.parkButton)
        ?.let {
            it.setButtonText(continueParkingFeeText)
            it.setButtonColor(toolbarTint)
        }
}

fun CreateSessionController.showZoneInfo(zone: Zone?) {
    // A null zone is ignored: no analytics event and no navigation.
    if (zone != null) {
        analytics.logEvent("create_session_zone_info")

        DocumentNavigator.navigate(
            router,
            ZoneInfoController.newInstance(
                zone.id,
                viewModel.getStartSessionText(activity!!)
            )
        )
    }
}
