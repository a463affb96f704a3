/*
 * Shows a table of labelled rows inflated from one layout, where each property setter writes both
 * the label and the value TextView of its row. The lateinit timezone must be assigned before a
 * non-null endTime, just as each label must be set before its value.
 */
package io.parking.core.ui.widgets.time

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TableLayout
import android.widget.TextView
import com.passportparking.mobile.asburypark.R
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import app.util.formatDateTime

class TimeView(context: Context, attrs: AttributeSet) : TableLayout(context, attrs) {

    /**
     * Null sets the row to GONE, so it takes no space and needs no timezone. A non-null value is
     * formatted with ZoneId.of(timezone), which throws if timezone is unassigned or is not a valid
     * zone ID.
     */
    var endTime: OffsetDateTime? = null
        set(value) {
            field = value
            findViewById<View>(R.id.endTime).visibility = if (value != null) View.VISIBLE else View.GONE
            if (value != null) {
                // Every row reuses the ids label and value, so each lookup goes through the row
                // view to reach that row's own TextViews.
                findViewById<View>(R.id.endTime).findViewById<TextView>(R.id.label).text =
                        resources.getString(R.string.end_time)
                findViewById<View>(R.id.endTime).findViewById<TextView>(R.id.value).text =
                        formatDateTime(value, context, ZoneId.of(timezone))
            }
        }

    var spaceOrLPN: String = ""
        set(value) {
            field = value
            // spaceOrLPNLabel must be set before this value, and likewise for the other two
            // labels. The label is rewritten on every assignment.
            findViewById<View>(R.id.spaceOrLPN).findViewById<TextView>(R.id.label).text = spaceOrLPNLabel
            findViewById<View>(R.id.spaceOrLPN).findViewById<TextView>(R.id.value).text = value
        }

    var zoneName: String = ""
        set(value) {
            field = value
            findViewById<View>(R.id.zoneName).findViewById<TextView>(R.id.label).text = zoneNameLabel
            findViewById<View>(R.id.zoneName).findViewById<TextView>(R.id.value).text = value
        }

    var zoneNumber: String = ""
        set(value) {
            field = value
            findViewById<View>(R.id.zoneNumber).findViewById<TextView>(R.id.label).text = zoneNumberLabel
            findViewById<View>(R.id.zoneNumber).findViewById<TextView>(R.id.value).text = value
        }

    lateinit var spaceOrLPNLabel: String
    lateinit var zoneNameLabel: String
    lateinit var zoneNumberLabel: String
    lateinit var timezone: String

    /**
     * Default property values do not run the setters, so each row shows the layout's own text
     * until its property is assigned.
     */
    init {
        inflate(context, R.layout.view_time, this)
    }
}
