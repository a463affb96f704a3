package io.parking.core.ui.widgets.time

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TableLayout
import android.widget.TextView
import com.passportparking.mobile.asburypark.R
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import app.resources.ViewIds
import util.formatDateTime

class TimeView(context: Context, attrs: AttributeSet) : TableLayout(context, attrs) {

    var endTime: OffsetDateTime? = null
        set(value) {
            field = value
            // A null end time hides the whole row with GONE. The previous label and value text
            // stay in place but are not shown.
            findViewById<View>(ViewIds.endTime).visibility = if (value != null) View.VISIBLE else View.GONE
            if (value != null) {
                findViewById<View>(ViewIds.endTime).findViewById<TextView>(ViewIds.label).text =
                        resources.getString(R.string.end_time)
                findViewById<View>(ViewIds.endTime).findViewById<TextView>(ViewIds.value).text =
                        formatDateTime(value, context, ZoneId.of(timezone))
            }
        }

    var spaceOrLPN: String = ""
        set(value) {
            field = value
            // spaceOrLPNlabel must be set before this value, and likewise for the other two
            // labels. The label is rewritten on every assignment.
            findViewById<View>(ViewIds.spaceOrLPN).findViewById<TextView>(ViewIds.label).text = spaceOrLPNlabel
            findViewById<View>(ViewIds.spaceOrLPN).findViewById<TextView>(ViewIds.value).text = value
        }

    var zoneName: String = ""
        set(value) {
            field = value
            findViewById<View>(ViewIds.zoneName).findViewById<TextView>(ViewIds.label).text = zoneNameLabel
            findViewById<View>(ViewIds.zoneName).findViewById<TextView>(ViewIds.value).text = value
        }

    var zoneNumber: String = ""
        set(value) {
            field = value
            findViewById<View>(ViewIds.zoneNumber).findViewById<TextView>(ViewIds.label).text = zoneNumberLabel
            findViewById<View>(ViewIds.zoneNumber).findViewById<TextView>(ViewIds.value).text = value
        }

    lateinit var spaceOrLPNlabel: String
    lateinit var zoneNameLabel: String
    lateinit var zoneNumberLabel: String
    lateinit var timezone: String

    init {
        // Adds view_time's rows as children. The setters expect every row id to exist there.
        inflate(context, R.layout.view_time, this)
    }
}
