package app.activesessions

import app.Recorder
import app.ServerRule
import app.di.Injector
import io.parking.core.data.Status
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class ActiveSessionsTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun refreshListsTheRunningSessions() {
        val component = Injector.component
        val quote = Recorder(component.quoteRepository().requestQuote(OffsetDateTime.now(), 60, 1001, null, 1001101))
            .await { it.status == Status.SUCCESS }.data!!
        val card = PaymentData(SessionPaymentType.CARD, cardId = 7, cardType = "visa")
        val session = Recorder(component.sessionRepository().startSession(quote.id, card, null, null))
            .await { it.status == Status.SUCCESS }.data!!

        val viewModel = component.activeSessionsViewModel()
        viewModel.refresh()
        val state = Recorder(viewModel.sessionState).await { !it.isLoading && it.sessions?.size == 1 }
        assertEquals(session.id, state.sessions!!.single().id)
    }
}
