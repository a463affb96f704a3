/*
 * Loads the countries list through the jurisdiction repository against the rule's server. It
 * checks that the list holds the US and Canada, with New Jersey among the US subdivisions.
 */
package io.parking.core.data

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
class JurisdictionRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun countriesWithTheirSubdivisions() {
        val countries = Recorder(Injector.component.jurisdictionRepository().loadCountries())
            .await { it.status == Status.SUCCESS && !it.data.isNullOrEmpty() }.data!!
        assertEquals(setOf("US", "CA"), countries.map { it.code }.toSet())
        assertTrue(countries.first { it.code == "US" }.subdivisions!!.any { it.name == "New Jersey" })
    }
}
