/*
 * Gson type token preserving the List<InAppLink> element type at runtime.
 */
package app.remoteconfig

import com.google.gson.reflect.TypeToken
import io.parking.core.data.InAppLink

class InAppLinkListToken : TypeToken<List<InAppLink>>()
