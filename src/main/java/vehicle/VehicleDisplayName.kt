/*
 * Returns the nickname when it is set and non-empty, otherwise the license plate number.
 */
package vehicle

import io.parking.core.data.vehicle.Vehicle

fun Vehicle.getDisplayName(): String? {
    return nickname?.takeIf { it.isNotEmpty() } ?: licensePlateNumber
}
