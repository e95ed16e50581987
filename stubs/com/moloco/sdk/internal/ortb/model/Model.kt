// Stand-in for the Moloco ad SDK's bid records.
package com.moloco.sdk.internal.ortb.model

class h0_2

/** A bid with its price [b]. */
class f(@JvmField val b: Float?)
