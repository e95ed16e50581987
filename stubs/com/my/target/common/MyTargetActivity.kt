// Stand-in for the myTarget ad SDK's full-screen activity.
package com.my.target.common

import android.app.Activity

class MyTargetActivity : Activity()
