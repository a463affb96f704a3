/*
 * Holds a PCI access token with its expiry, read from JSON expires_at.
 */
package io.parking.core.data.auth

import com.google.gson.annotations.SerializedName

data class PCIToken(
    var token: String,
    @SerializedName("expires_at") var expiresAt: Long
) {

    object Type {

        const val PCI_ACCESS = "pci_access_token"
    }
}
