package app.remoteconfig

import app.config.ZoneMessage
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for a list of session screen messages.
 */
class SessionMessageListToken : TypeToken<List<ZoneMessage>>()
