/*
 * Reacts to a zone view state by hiding the loader, handling a closed zone, and requesting an
 * availability check for the selected zone.
 */
package app.lorlavo

import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoaderBar

fun CreateSessionController.handleZoneState(state: CreateSessionViewModel.ViewState) {
    view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
    // A closed zone ends the screen for operator logins, otherwise a quote is requested.
    if (state.error == CreateSessionViewModel.ViewState.ErrorType.ZONE_IS_CLOSED) {
        when {
            viewModel.hasOperatorLogin() -> activity?.finish()
            else -> viewModel.requestQuote()
        }
    }
    // selectedZone must be set while availability is unchecked.
    if (!state.checkedZoneAvailability) {
        viewModel.submitZoneCheck(state.selectedZone!!)
    }
}
