package io.parking.core.data.payments.cards

import org.threeten.bp.LocalDateTime

// Card years are two-digit, so they are compared against the current year minus 2000.
val Card.isExpired: Boolean
    get() {
        val time = LocalDateTime.now()
        // A card stays valid through its expiry month; month 5 counts as expired once monthValue
        // reaches 6.
        return year < time.year - 2000 || year == (time.year - 2000) && month < time.monthValue
    }
