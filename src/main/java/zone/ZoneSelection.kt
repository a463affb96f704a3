/*
 * Pairs a zone with a mutable selected flag, which the list adapter reads to draw each row.
 */
package zone

import io.parking.core.data.zone.Zone

class ZoneSelection(
    val zone: Zone,
    var selected: Boolean
)
