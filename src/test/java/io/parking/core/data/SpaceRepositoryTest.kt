/*
 * Tests how SpaceRepository caches the spaces of zone 1001. It covers a single space looked up by
 * number, the list whose first fetch holds 100 rows, and later pages fetched with nextPage. Stored
 * rows carry an updated time, which one test shifts back so the cached list looks stale.
 */
package io.parking.core.data

import app.Recorder
import app.ServerRule
import app.di.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpaceRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()

    private val repository by lazy { Injector.component.spaceRepository() }

    @Test
    fun aSpaceLookedUpAloneLeavesTheZonesListToTheServer() {
        val space = Recorder(repository.getSpace(1001, "107")).await { it.status == Status.SUCCESS }.data!!
        assertEquals("107", space.number)
        // The test server reports space 107 as closed.
        assertFalse(space.isOpen)

        // Waits past empty emissions, which may come before the fetch fills the table.
        val spaces = Recorder(repository.getSpaces(1001)).await { it.status == Status.SUCCESS && !it.data.isNullOrEmpty() }
        assertEquals(100, spaces.data!!.size)
    }

    @Test
    fun aListADayOldIsFetchedAgainThoughASpaceWasLookedUpSince() {
        Recorder(repository.getSpaces(1001)).await { it.status == Status.SUCCESS && !it.data.isNullOrEmpty() }
        // Subtracts 86,400,000 ms, which is 24 hours, from the updated time of every stored space
        // row.
        repository.db.openHelper.writableDatabase.execSQL("UPDATE spaces SET updated = updated - ?", arrayOf(86_400_000L)) // a day later
        Recorder(repository.getSpace(1001, "107")).await { it.status == Status.SUCCESS }

        val spaces = Recorder(repository.getSpaces(1001)).await { it.status == Status.SUCCESS && !it.data.isNullOrEmpty() }
        // The list still returns the full 100 rows, even though one space was fetched after the
        // rows were aged.
        assertEquals(100, spaces.data!!.size)
    }

    @Test
    fun firstPageThenNextPagesUntilNoneRemain() {
        val spaces = Recorder(repository.getSpaces(1001)).await { it.status == Status.SUCCESS && !it.data.isNullOrEmpty() }
        assertEquals(100, spaces.data!!.size)

        val second = Recorder(repository.nextPage(1001)).await { it.status != Status.LOADING }
        // nextPage reports true on the second call and false on the third, once nothing remains to
        // load.
        assertEquals(Resource.success(true), second)
        val third = Recorder(repository.nextPage(1001)).await { it.status != Status.LOADING }
        assertEquals(Resource.success(false), third)

        val all = Recorder(repository.getSpaces(1001)).await { it.status == Status.SUCCESS && it.data?.size == 130 }
        // 100 rows plus 30 more gives 130 rows, numbered 101 to 230.
        assertEquals((101..230).map { it.toString() }.toSet(), all.data!!.map { it.number }.toSet())
    }
}
