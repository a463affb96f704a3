/*
 * Suspending contract for loading, saving and clearing PCI tokens by type key.
 */
package io.parking.core.data.auth

interface PCITokenRepository {

  suspend fun load(type: String): PCIToken?

  suspend fun save(tokens: Array<PCIToken>): Boolean

  suspend fun clear(): Boolean
}
