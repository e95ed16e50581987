// Stand-in for the analytics SDK's location provider check.
package io.appmetrica.analytics.location.impl

import android.location.LocationManager

class u_2(val provider: String) {
    companion object {
        /** Whether the provider is enabled. */
        @JvmStatic
        fun a(self: u_2, locationManager: LocationManager): Any? = locationManager.isProviderEnabled(self.provider)
    }
}
