// Stand-in for the Appodeal ad SDK's ad type.
package com.appodeal.ads.modules.common.internal.adtype

class AdType(val displayName: String)
