// Stand-in for the Chartboost ad SDK's impression activity.
package com.chartboost.sdk.view

import android.app.Activity

class CBImpressionActivity : Activity()
