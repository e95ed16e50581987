// Stand-in for the Moloco ad SDK's event store.
package com.moloco.sdk.internal.services

import android.content.SharedPreferences

class h_2(@JvmField val a: SharedPreferences)
