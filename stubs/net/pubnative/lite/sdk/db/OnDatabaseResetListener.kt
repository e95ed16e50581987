// Stand-in for the PubNative ad SDK's database-reset listener.
package net.pubnative.lite.sdk.db

interface OnDatabaseResetListener {
    fun onDatabaseReset()
}
