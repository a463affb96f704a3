/*
 * Gson type token preserving the List<MapLegendPin> element type for deserialization.
 */
package app.remoteconfig

import com.google.gson.reflect.TypeToken
import legend.MapLegendPin

class LegendPoiListToken : TypeToken<List<MapLegendPin>>()
