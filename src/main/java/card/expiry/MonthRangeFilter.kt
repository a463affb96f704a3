package card.expiry

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

/**
 * An [InputFilter] that rejects a second digit which would make the month number
 * greater than 12.
 */
class MonthRangeFilter : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Assumes typing at the end: dest "1" plus source "3" gives "13", which is rejected, while
        // "12" passes.
        val result = "" + dest + source
        if (dest.toString().length == 1 && source != null && source.isNotEmpty() && TextUtils.isDigitsOnly(
                result
            ) && result.toInt() > 12
        ) {
            // An empty string drops the input. Null keeps it unchanged.
            return ""
        }
        return null
    }
}
