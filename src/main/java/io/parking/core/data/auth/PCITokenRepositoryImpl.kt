/*
 * Stores PCI tokens as Gson JSON strings in SharedPreferences under their type key.
 */
package io.parking.core.data.auth

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class PCITokenRepositoryImpl(
  private val sharedPreferences: SharedPreferences
) : PCITokenRepository {

  override suspend fun load(type: String): PCIToken? {
    val pciJson = sharedPreferences.getString(type, null)
    return if (pciJson != null) {
      try {
        val pciToken = Gson().fromJson<PCIToken>(pciJson, PCIToken::class.java)
        // Gson can leave the non-null token field null when the JSON lacks it, so such entries
        // count as absent; malformed JSON also yields null.
        if (pciToken.token != null) pciToken else null
      } catch (e: JsonSyntaxException) {
        null
      }
    } else {
      null
    }
  }

  override suspend fun save(tokens: Array<PCIToken>): Boolean {
    val editor = sharedPreferences.edit()
    // Every token goes to the PCI_ACCESS key, so with several tokens only the last remains.
    tokens.forEach { token ->
      editor.putString(PCIToken.Type.PCI_ACCESS, Gson().toJson(token))
    }
    editor.apply()
    return true
  }

  override suspend fun clear(): Boolean {
    val editor = sharedPreferences.edit()
    editor.remove(PCIToken.Type.PCI_ACCESS)
    editor.apply()
    return true
  }
}
