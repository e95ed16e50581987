// Stand-in for the Moloco ad SDK's public ad info.
package com.moloco.sdk.publisher

class MolocoAd(val adUnitId: String, val revenue: Float?)

fun createAdInfo(adUnitId: String, revenue: Float?) = MolocoAd(adUnitId, revenue)
