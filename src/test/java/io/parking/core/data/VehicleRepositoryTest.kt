/*
 * Exercises the vehicle repository for a user signed up before each test. It covers add, list,
 * update and delete, plus the case where the server has lost a vehicle the app still stores.
 */
package io.parking.core.data

import app.Recorder
import app.ServerRule
import app.signUp
import app.di.Injector
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehicleRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()

    private val repository by lazy { Injector.component.vehicleRepository() }

    @Before
    fun signIn() {
        signUp(serverRule.server)
    }

    @Test
    fun addListUpdateAndDelete() {
        val added = Recorder(repository.addNew("US-NJ", "ABC123", "Car")).await { it.status == Status.SUCCESS }.data!!
        // The jurisdiction code US-NJ is shown as the state name and code, followed by the
        // country.
        assertEquals("New Jersey (NJ), US", added.jurisdiction.toString())

        val listed = Recorder(repository.getAll()).await { it.status == Status.SUCCESS && it.data?.size == 1 }
        assertEquals("ABC123", listed.data!!.single().licensePlateNumber)

        // The nulls leave the other fields unchanged: only the nickname becomes Van, and the plate
        // stays ABC123.
        val updated = Recorder(repository.update(added.id, null, null, "Van")).await { it.status == Status.SUCCESS }
        assertEquals("Van", updated.data!!.nickname)
        assertEquals("ABC123", updated.data!!.licensePlateNumber)

        Recorder(repository.delete(added.id)).await { it.status == Status.SUCCESS }
        // Deleting also removes the vehicle from the server's map, leaving it empty.
        assertEquals(emptyList<Long>(), serverRule.server.vehicles.keys.toList())
    }

    @Test
    fun aVehicleTheServerNoLongerHasIsDeletedLocally() {
        val added = Recorder(repository.addNew("US-NJ", "XYZ9", null)).await { it.status == Status.SUCCESS }.data!!
        // Empties the server's map while the local row remains.
        serverRule.server.vehicles.clear()

        val recorder = Recorder(repository.get(added.id))
        // The error first carries the stored row, then none once it is deleted.
        assertEquals(404, recorder.await { it.status == Status.ERROR && it.data == null }.error!!.code)
        // values holds every emission, so the first ERROR one can be checked for the row as it was
        // before its deletion.
        assertEquals(added.id, recorder.values.first { it.status == Status.ERROR }.data!!.id)
    }
}
