/*
 * Gson type token for deserializing pre-pay zone messages as List<ZoneMessage>.
 */
package app.remoteconfig

import app.config.ZoneMessage
import com.google.gson.reflect.TypeToken

class PrePayZoneMessageListToken : TypeToken<List<ZoneMessage>>()
