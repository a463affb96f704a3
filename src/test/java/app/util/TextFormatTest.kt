/*
 * Checks the text formatters for prices, times, durations and distances. Price rounding follows
 * the rounding type and increment stored in shared preferences, which the helper writes before
 * each case, so the order of the steps matters. Times are formatted in the zone passed in, not the
 * device's zone.
 */
package app.util

import android.content.Context
import app.preferences.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class TextFormatTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * commit writes synchronously, so the very next format call already sees the new rounding.
     */
    private fun operatorRounds(type: String, increment: Float) {
        context.getSharedPreferences(Preferences.NAME, Context.MODE_PRIVATE).edit()
            .putString(Preferences.ROUNDING_TYPE, type)
            .putFloat(Preferences.ROUNDING_INCREMENT, increment)
            .commit()
    }

    @Test
    fun pricesAreRoundedTheOperatorsWay() {
        // Before any rounding is stored, the price is shown as it is.
        assertEquals("$1.10", formatCurrencyInLocale(1.10F, "USD", context))
        operatorRounds("UP", 0.25F)
        // UP goes to the next quarter, so 1.10 becomes 1.25; DOWN drops it to 1.00.
        assertEquals("$1.25", formatCurrencyInLocale(1.10F, "USD", context))
        operatorRounds("DOWN", 0.25F)
        assertEquals("$1.00", formatCurrencyInLocale(1.10F, "USD", context))
        operatorRounds("NORMAL", 0.25F)
        // NORMAL goes to the nearer quarter. 1.10 is 0.10 from 1.00, while 1.15 is 0.10 from 1.25
        // and 0.15 from 1.00.
        assertEquals("$1.00", formatCurrencyInLocale(1.10F, "USD", context))
        assertEquals("$1.25", formatCurrencyInLocale(1.15F, "USD", context))
    }

    @Test
    fun onlyTomorrowInTheZoneGetsItsDate() {
        val zone = ZoneId.of("America/New_York")
        val today = OffsetDateTime.now(zone).toLocalDate()
        // 8 PM in New York is already the next day in UTC, where the session times come from.
        val tonight = today.atTime(20, 0).atZone(zone).toOffsetDateTime().withOffsetSameInstant(ZoneOffset.UTC)
        val tomorrowNight = today.plusDays(1).atTime(20, 0).atZone(zone).toOffsetDateTime()
            .withOffsetSameInstant(ZoneOffset.UTC)

        // Formatted back in New York, tonight falls on today there and shows the time alone. The
        // next night adds its date in MM/dd/yyyy.
        assertEquals("8:00 PM", formatTimeWithDay(tonight, context, zone))
        assertEquals(
            "8:00 PM on ${today.plusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))}",
            formatTimeWithDay(tomorrowNight, context, zone)
        )
        // A 90-minute stay ending at tonight's 8 PM gives this label as the pair's first element.
        assertEquals("for 1 hours 30 minutes", buildParkDurationLabel(context, 90, tonight.minusMinutes(90), "America/New_York").first)
    }

    @Test
    fun durationsAndDistances() {
        assertEquals("45 minutes", formatDuration(45))
        assertEquals("2 hours", formatDuration(120))
        assertEquals("2 hours 5 minutes", formatDuration(125))
        // With a context and false, the short form prefixed with "for" is used.
        assertEquals("for 2 hr 5 min", formatDuration(125, context, false))

        // 100 m is about 328 feet. From a mile up the distance shows in miles, so 2000 m, about
        // 1.24 mi, shows as 1.2.
        assertEquals("328 ft", formatDistanceImperial(100F))
        assertEquals("1 mi", formatDistanceImperial(1609.3F))
        assertEquals("1.2 mi", formatDistanceImperial(2000F))
        assertEquals("50 m", formatDistanceMetric(50.4F))
        assertEquals("1.5 km", formatDistanceMetric(1500F))
        // Kilometres keep one decimal even when the value is whole.
        assertEquals("2.0 km", formatDistanceMetric(2000F))
    }
}
