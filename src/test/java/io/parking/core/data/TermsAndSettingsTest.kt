/*
 * Checks two local stores: terms documents fetched from the auth service and cached through a DAO,
 * and user settings read back through a second provider instance.
 */
package io.parking.core.data

import app.Recorder
import app.ServerRule
import app.di.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TermsAndSettingsTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun termsDocumentsAreFetchedAndCached() {
        val documents = Injector.component.authService().getDocumentsAsync().blockingGet()
        // Stamping the current time makes the rows newer than the DAY cache cutoff that the query
        // filters by.
        documents.forEach { it.updated = System.currentTimeMillis() }
        val dao = Injector.component.termsAndConditionsDao()
        // The insert runs on a separate thread and is joined, so the rows exist before the query
        // and the database is not touched on the main thread.
        Thread { dao.insert(*documents.toTypedArray()) }.apply { start() }.join()

        val cached = Recorder(dao.getDocuments(CachePolicy.DAY.minValidTime())).await { it.size == 2 }
        assertEquals(setOf("Terms of Service", "Privacy Policy"), cached.map { it.type }.toSet())
    }

    @Test
    fun userSettingsArePerUserAndKept() {
        val settings = Injector.component.userSettingsProvider()
        settings.userPhone = "7325550100"
        settings.userIso = "US"
        settings.userEmail = "driver@example.org"
        settings.lastUsedCard = 42L
        settings.setOnboardingFlowCompleted(7L, false)

        // A second provider sees the same values, which shows they are stored rather than held in
        // one instance.
        val again = Injector.component.userSettingsProvider()
        assertEquals("7325550100", again.userPhone)
        assertEquals("US", again.userIso)
        assertEquals("driver@example.org", again.userEmail)
        assertEquals(42L, again.lastUsedCard)
        assertFalse(again.getOnboardingFlowCompleted(7L))
        // Only user 7 was marked as not done; user 8, never set, reads as completed.
        assertTrue(again.getOnboardingFlowCompleted(8L))

        again.lastUsedCard = null
        // Clearing the value through one provider shows in the other.
        assertNull(settings.lastUsedCard)
    }
}
