package io.parking.core.data.lineitem

/**
 * One priced line of a quote, session or transaction: its kind (parking_fee, service_fee,
 * validation, ...) and its amount, negative for a discount or refund.
 */
data class LineItem(
    val type: String,
    val amount: Float
)
