package app.activesessions

import app.Recorder
import app.ServerRule
import app.addCard
import app.signUp
import app.di.Injector
import app.startSession
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActiveSessionsTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun refreshListsTheRunningSessions() {
        val session = startSession(addCard(serverRule.server, signUp(serverRule.server)))

        val viewModel = Injector.component.activeSessionsViewModel()
        viewModel.refresh()
        val state = Recorder(viewModel.sessionState).await { !it.isLoading && it.sessions?.size == 1 }
        assertEquals(session.id, state.sessions!!.single().id)
    }
}
