// Stand-in for the PubNative ad SDK's database-reset listener and session-impression store.
package net.pubnative.lite.sdk.db

interface OnDatabaseResetListener {
    fun onDatabaseReset()
}
