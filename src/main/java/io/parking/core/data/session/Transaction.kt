package io.parking.core.data.session

import com.google.gson.annotations.SerializedName
import io.parking.core.data.lineitem.LineItem
import org.threeten.bp.OffsetDateTime

/**
 * One charge or refund of a session: the first stay, each extension, or the early exit.
 */
data class Transaction(
    val type: TransactionType,
    @SerializedName("start_time") val startTime: OffsetDateTime,
    @SerializedName("end_time") val endTime: OffsetDateTime,
    @SerializedName("line_items") val lineItems: List<LineItem>,
    val total: Float,
    @SerializedName("quote_id") val quoteId: Long?
) {
    enum class TransactionType { INITIAL, EXTENSION, EARLY_EXIT }
}
