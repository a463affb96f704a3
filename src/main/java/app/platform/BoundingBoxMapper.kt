/*
 * Converts both ways between geojson BoundingBox and search LonLatBBox, pairing southwest with min
 * and northeast with max.
 */
package app.platform

import com.mapbox.geojson.BoundingBox
import com.mapbox.search.internal.bindgen.LonLatBBox

/*
 * Provide conversion between [BoundingBox] and [LonLatBBox].
 */

fun BoundingBox.toLonLatBBox() = LonLatBBox(southwest(), northeast())

fun LonLatBBox.toBoundingBox(): BoundingBox = BoundingBox.fromPoints(min, max)
