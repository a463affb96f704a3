/*
 * A fee and value pair, used for an Offer's charge amounts.
 */
package io.parking.core.data.wallet

data class ChargeOptions(
        var fee: Float,
        var value: Float
)
