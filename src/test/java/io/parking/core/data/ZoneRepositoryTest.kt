/*
 * Checks zone lookups against the test server: nearby zones from a fixed location, a zone by id
 * and by number, occupancy, and an unknown id. Each call is awaited through a Recorder until its
 * status settles.
 */
package io.parking.core.data

import android.location.Location
import app.Recorder
import app.ServerRule
import app.di.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZoneRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()

    private val repository by lazy { Injector.component.zoneRepository() }

    /**
     * A fixed position that the nearby and by-number lookups measure from.
     */
    private val here = Location("test").apply {
        latitude = 40.2204
        longitude = -74.0121
    }

    @Test
    fun nearbyZonesComeWithTheirDistance() {
        val recorder = Recorder(repository.getNearbyZones(here, limit = 2))
        val zones = recorder.await { it.status == Status.SUCCESS && it.data?.size == 2 }.data!!
        // The first emission is LOADING, before any zone arrives.
        assertEquals(Status.LOADING, recorder.values.first().status)
        // With limit 2, only two zones come back: 1001, then 1003.
        assertEquals(listOf(1001L, 1003L), zones.map { it.id })
        // Each zone is flagged nearby, with a distance from here between 100 and 300.
        assertTrue(zones.all { it.nearby && it.distance in 100f..300f })
    }

    @Test
    fun zoneByIdAndByNumber() {
        val zone = Recorder(repository.getZoneById(1003)).await { it.status == Status.SUCCESS }.data!!
        assertEquals("Bangs Avenue Lot", zone.name)
        assertEquals("Bayview", zone.location.city)

        // The number is looked up near here and matches zone 1002 alone.
        val byNumber = Recorder(repository.getZoneByNumber("5102", here)).await { it.status == Status.SUCCESS }
        assertEquals(listOf(1002L), byNumber.data!!.map { it.id })
    }

    @Test
    fun availabilityOfAZone() {
        val availability = Recorder(repository.getZoneAvailability(1001)).await { it.status == Status.SUCCESS }.data!!
        assertEquals(1001L, availability.zoneId)
        assertEquals("Med", availability.occupancy!!.occupancyLevel.name)
    }

    @Test
    fun unknownZoneIsAnErrorWithTheServersMessage() {
        // The server's 404 reaches the caller as an ERROR whose message is the server's own text.
        val result = Recorder(repository.getZoneById(999)).await { it.status == Status.ERROR }
        assertEquals("Zone not found", result.message)
        assertEquals(404, result.error!!.code)
    }
}
