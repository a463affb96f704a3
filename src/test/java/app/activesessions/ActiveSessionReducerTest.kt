/*
 * Unit tests of ActiveSessionReducer's state transitions. Each test passes a SessionState and an
 * action to reduce, then checks the fields of the state it returns. They cover which past sessions
 * become quick parks, how a closed or an open single zone is recorded, and how a loaded quote
 * fills the confirmation fields until the next request clears them.
 */
package app.activesessions

import app.activesessions.ActiveSessionReducer.Actions.ActionError
import app.activesessions.ActiveSessionReducer.Actions.ActionQuickParkLoaded
import app.activesessions.ActiveSessionReducer.Actions.ActionQuoteLoaded
import app.activesessions.ActiveSessionReducer.Actions.ActionRequestQuote
import app.activesessions.ActiveSessionReducer.Actions.ActionSingleZoneLoaded
import app.activesessions.ActiveSessionReducer.Actions.ErrorInfo
import app.activesessions.ActiveSessionReducer.Actions.QuoteInfo
import app.activesessions.ActiveSessionsViewModel.SessionState
import app.activesessions.ActiveSessionsViewModel.SessionState.ErrorType
import io.parking.core.data.session.Session
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.vehicle.VehicleJurisdiction
import io.parking.core.data.zone.Zone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

class ActiveSessionReducerTest {

    private val reducer = ActiveSessionReducer()
    /**
     * A fixed start keeps every session's end, start plus its minutes, the same on every run.
     */
    private val start = OffsetDateTime.of(2026, 5, 1, 9, 0, 0, 0, ZoneOffset.UTC)

    /**
     * A non-null vehicleId adds a New Jersey vehicle whose plate is ABC followed by the id, so
     * sessions given the same vehicleId share a plate.
     */
    private fun session(id: Long, vehicleId: Long?, minutes: Long, zoneId: Long = 1002) = Session(
        id, Zone(id = zoneId), null,
        vehicleId?.let { Vehicle(it, VehicleJurisdiction("US", "US-NJ", "New Jersey"), "", "ABC$it", null, 0) },
        start, start.plusMinutes(minutes), emptyList(), "USD", 2f, null, null, null, null
    )

    @Test
    fun onlySessionsParkedTwiceWithTheSameVehicleAndDurationBecomeQuickParks() {
        val sessions = listOf(
            session(1, 7, 60), session(2, 7, 60), // the same zone, vehicle and duration twice
            session(3, 7, 30), // once only
            session(4, null, 60), session(5, null, 60), // no vehicle
            session(6, 7, 60, zoneId = 1005) // another zone
        )
        val state = reducer.reduce(SessionState(), ActionQuickParkLoaded(sessions))
        // Sessions 1 and 2 share zone 1002, vehicle 7 and 60 minutes, so they form the only quick
        // park, and only session 1's id is listed for the pair.
        assertEquals(listOf(1L), state.quickParkSessions!!.map { it.id })
    }

    @Test
    fun aClosedZoneIsAnErrorAndAnOpenOneIsKept() {
        val closed = Zone(id = 1, occupancy = Zone.Occupancy(false, 0, 0))
        val open = Zone(id = 2, occupancy = Zone.Occupancy(true, 0, 0))
        val afterClosed = reducer.reduce(SessionState(), ActionSingleZoneLoaded(closed))
        assertEquals(ErrorType.SINGLE_ZONE_CLOSED, afterClosed.error)
        // A closed zone is not kept; a later open zone sets the zone, and an ActionError with NONE
        // clears the error.
        assertNull(afterClosed.zone)
        assertEquals(open, reducer.reduce(afterClosed, ActionSingleZoneLoaded(open)).zone)
        assertEquals(ErrorType.NONE, reducer.reduce(afterClosed, ActionError(ErrorInfo(ErrorType.NONE))).error)
    }

    @Test
    fun aQuoteFillsTheConfirmDetailsUntilTheNextRequestClearsThem() {
        val quoted = reducer.reduce(SessionState(), ActionQuoteLoaded(QuoteInfo(42, "Ocean Avenue Boardwalk", "5102", "ABC7", true, false)))
        assertEquals(42L, quoted.quoteId)
        assertEquals("5102", quoted.zoneNumber)
        assertEquals("ABC7", quoted.spaceOrLpn)
        assertEquals(true, quoted.zoneSmsEnabled)
        // A new quote request clears the previous quote's id and names.
        val cleared = reducer.reduce(quoted, ActionRequestQuote())
        assertNull(cleared.quoteId)
        assertNull(cleared.zoneName)
    }
}
