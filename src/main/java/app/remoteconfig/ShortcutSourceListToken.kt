/*
 * Gson type token so JSON arrays deserialize into List<String>.
 */
package app.remoteconfig

import com.google.gson.reflect.TypeToken

class ShortcutSourceListToken : TypeToken<List<String>>()
