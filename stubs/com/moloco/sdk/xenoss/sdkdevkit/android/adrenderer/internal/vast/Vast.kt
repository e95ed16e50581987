// Stand-in for the Moloco ad SDK's VAST parser tests (m1_2), tracker (o1_2) and tracking (y_2).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.e0
import org.xmlpull.v1.XmlPullParser

object m1_2 {
    @JvmStatic
    fun k(parser: XmlPullParser) = parser.eventType == XmlPullParser.START_DOCUMENT

    @JvmStatic
    fun d(parser: XmlPullParser) = parser.eventType == XmlPullParser.END_DOCUMENT

    @JvmStatic
    fun n(parser: XmlPullParser) = parser.eventType == XmlPullParser.START_TAG

    @JvmStatic
    fun p(parser: XmlPullParser) = parser.eventType == XmlPullParser.TEXT

    @JvmStatic
    fun h(parser: XmlPullParser) = parser.eventType == XmlPullParser.END_TAG
}

/** Fires tracking URLs; this stand-in records them instead of calling the ad server. */
class o1_2 {
    val fired = ArrayList<String>()

    fun fire(url: String) {
        fired += url
    }
}

object y_2 {
    @JvmStatic
    fun g(tracker: o1_2, urls: List<Any?>, macros: e0.Companion, errorCode: Int) {
        urls.forEach { tracker.fire(it.toString()) }
    }
}
