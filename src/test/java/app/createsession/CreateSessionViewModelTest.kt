/*
 * Exercises CreateSessionViewModel without a screen. The tests call its methods in the order the
 * screen's handlers would and read each step from stateLiveData through a Recorder. Each call
 * moves the state to a screen that asks for the next call, such as CHECK_ZONE_AVAILABILITY before
 * submitZoneCheck or FETCH_SPACES before requestSpaces. So every call first waits for the state
 * that precedes it.
 */
package app.createsession

import app.Recorder
import app.ServerRule
import app.createsession.CreateSessionViewModel.Screen
import app.createsession.CreateSessionViewModel.ViewState.ErrorType
import app.di.Injector
import app.signUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateSessionViewModelTest {

    @get:Rule
    val serverRule = ServerRule()

    /**
     * Both values are lazy, so the view model is taken from the injector inside the test, after
     * ServerRule has set the API URL, and the recorder starts observing at first use.
     */
    private val viewModel by lazy { Injector.component.createSessionViewModel() }
    private val states by lazy { Recorder(viewModel.stateLiveData) }

    /** Takes the zone typed in as far as the space entry, as the screen's handlers do. */
    private fun enterZone(number: String) {
        viewModel.submitZoneNumber(number)
        val zone = states.await { it.screen == Screen.CHECK_ZONE_AVAILABILITY }.selectedZone!!
        viewModel.submitZoneCheck(zone)
        states.await { it.screen == Screen.FETCH_SPACES }
        viewModel.requestSpaces(zone)
        states.await { it.screen == Screen.ENTER_SPACE }
    }

    private fun enterSpace(number: String) {
        // The space is chosen by number from the last state's spaces; first throws if the zone has
        // no such space.
        viewModel.submitSpace(states.values.last().spaces!!.first { it.number == number })
        val space = states.await { it.screen == Screen.CHECK_SPACE_AVAILABILITY }.selectedSpace!!
        viewModel.submitSpaceCheck(space)
    }

    @Test
    fun aSpaceInATypedZoneIsQuotedForTheDurationPicked() {
        signUp(serverRule.server)
        enterZone("5101")
        enterSpace("101")
        states.await { it.screen == Screen.FETCH_RATES }
        viewModel.requestRatesForZone()
        // The zone's first rate increment is 15 minutes.
        assertEquals(15, states.await { it.screen == Screen.ENTER_RATE }.rate!!.increments!!.rates.first().increment)

        // requestQuote with no minutes only moves the state to FETCH_QUOTE. The call with 60 asks
        // for the quote, which then spans 60 × 60 = 3600 seconds.
        viewModel.requestQuote()
        states.await { it.screen == Screen.FETCH_QUOTE }
        viewModel.requestQuote(60)
        val quote = states.await { it.screen == Screen.QUOTE_RECEIVED }.quote!!
        assertEquals(3600, quote.endTime.toEpochSecond() - quote.startTime.toEpochSecond())
        assertEquals(1001101L, quote.spaceId)
    }

    @Test
    fun grantingLocationLoadsTheZoneSuggestionsAgain() {
        signUp(serverRule.server)
        viewModel.requestRecentZones()
        states.await { it.screen == Screen.ENTER_ZONE }
        viewModel.setMultiZoneEnabled(true)
        // Enabling multi-zone restarts the zone configuration with fetchedZoneSuggestions reset to
        // false, so the suggestions are fetched again.
        assertFalse(states.await { it.screen == Screen.LOAD_ZONE_CONFIGURATION }.fetchedZoneSuggestions)
    }

    @Test
    fun anUnknownZoneOrAClosedSpaceSendsTheUserBackWithAnError() {
        viewModel.submitZoneNumber("9999")
        assertEquals(Screen.ENTER_ZONE, states.await { it.error == ErrorType.ZONE_NOT_FOUND }.screen)

        enterZone("5101")
        enterSpace("107")
        // Space 107 of zone 5101 fails the availability check, so the state returns to space entry
        // with SPACE_CLOSED.
        assertEquals(Screen.ENTER_SPACE, states.await { it.error == ErrorType.SPACE_CLOSED }.screen)
    }
}
