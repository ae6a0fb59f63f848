package com.pribenor.weshoplib.repository

import android.net.InetAddresses
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * InetAddresses.isNumericAddress as on a device: true for an IP literal only. Robolectric answers
 * it by resolving the name, so every host in stubs/server/hosts would count as an IP, and the OSS
 * SDK would address the storage host as one. Set for all tests in robolectric.properties.
 */
@Implements(InetAddresses::class)
class LiteralAddressShadow {
    companion object {
        @JvmStatic
        @Implementation
        fun isNumericAddress(address: String): Boolean =
            address.matches(Regex("[0-9.]+")) || address.contains(':')
    }
}
