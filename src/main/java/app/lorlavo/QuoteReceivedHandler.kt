package app.lorlavo

import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel.ViewState
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoadingButton

/**
 * With the quote in hand the user's cards are loaded, then the confirm screen opens.
 */
object QuoteReceivedHandler {

    fun handleQuoteReceived(controller: CreateSessionController, state: ViewState) = with(controller) {
        view?.findViewById<LoadingButton>(R.id.parkButton)?.setLoading(false)
        viewModel.loadCards()
    }
}
