package app.lorlavo

import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel.ViewState
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoadingButton

/**
 * Asks once for the quote of the picked duration; the park button spins meanwhile.
 */
object FetchQuoteHandler {

    fun handleFetchQuote(controller: CreateSessionController, state: ViewState) = with(controller) {
        if (!state.fetchedQuote) {
            view?.findViewById<LoadingButton>(R.id.parkButton)?.setLoading(true)
            viewModel.requestQuote(selectedDuration)
        }
    }
}
