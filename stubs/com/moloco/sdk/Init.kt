// Stand-in for the Moloco ad SDK's init response message.
package com.moloco.sdk

class Init {
    class SDKInitResponse(private val bytes: ByteArray) {
        fun toByteArray() = bytes
    }
}
