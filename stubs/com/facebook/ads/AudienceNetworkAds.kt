// Stand-in for the Facebook ad SDK's initialisation callback types.
package com.facebook.ads

class AudienceNetworkAds {
    interface InitListener {
        fun onInitialized(result: InitResult)
    }

    class InitResult
}
