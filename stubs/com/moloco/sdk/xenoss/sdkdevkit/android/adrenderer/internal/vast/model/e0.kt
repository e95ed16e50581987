// Stand-in for the Moloco ad SDK's VAST macro model.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model

class e0 {
    companion object
}
