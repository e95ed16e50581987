/*
 * Constructs f with many different argument sets, runs each as a coroutine block, and checks what
 * it left in prefs, stores, listeners, parsers, views or started activities. A block that needs
 * its result or a single argument is invoked directly. The others go through run, whose
 * runBlocking returns only after the launched block and its children finish. Work posted to the
 * main looper still needs idle() before it shows. Shared helpers build the creative controller,
 * the event dispatcher and the impression chain, and the started and actions lists collect what
 * that controller's startable component and listener receive.
 */
package com.appodeal.ads.adapters.unityads

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.util.Xml
import android.webkit.WebView
import android.widget.FrameLayout
import animation.AdAnimationEventInterceptor
import animation.AnimationConfig
import animation.AnimationState
import callbacks.DelegatingCallback
import com.appodeal.ads.RestrictedData
import com.appodeal.ads.WaterfallCallback
import com.appodeal.consent.ump.b_2 as Handler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.o1_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.l_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.t_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.VastCompanion
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.a_2 as Shown
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.b_2 as Destroyed
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.c as Completed
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.d_2 as Click
import component.Startable
import creative.CreativeController
import dispatch.EventDispatcher
import display.*
import enums.EventTaskTypes
import errors.ImpressionError
import events.EventError
import events.EventTaskParams
import events.EventType
import events.LoadRequest
import filter.TagFilter
import impression.Impression
import io.bidmachine.e1
import java.io.File
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

@RunWith(RobolectricTestRunner::class)
class FTest {

  private val context: Context = RuntimeEnvironment.getApplication()
  private val prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE)

  @Suppress("UNCHECKED_CAST")
  private fun run(block: f) = runBlocking { launch(block = block as suspend CoroutineScope.() -> Unit) }

  /**
   * Runs everything queued on the Robolectric main looper.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun consentMetadataIsCommittedAsTheFlagsSay() {
    val data = object : RestrictedData {
      override val isUserInGdprScope = true
      override val isUserHasConsent = true
      override val isUserInCcpaScope = false
      override val isUserAgeRestricted = true
    }
    val meta = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE)
    run(f(data, context, "", null, 0))
    // With an empty third argument the prefs must hold exactly these two entries and no mediation
    // keys.
    assertEquals(mapOf("gdpr.consent" to true, "privacy.useroveragelimit" to false), meta.all)
    // A non-empty name adds mediation.name, and the library's version is stored under
    // mediation.version.
    run(f(data, context, "mediation", null, 0))
    assertEquals("mediation", meta.getString("mediation.name", null))
    assertEquals(com.appodeal.ads.Appodeal.VERSION, meta.getString("mediation.version", null))
  }

  @Test
  fun waterfallFinishReachesTheCallback() {
    val callback = WaterfallCallback()
    run(f(com.appodeal.ads.w3_2(callback), com.appodeal.ads.modules.common.internal.adtype.AdType("banner"),
      com.appodeal.ads.j6("ad", false, true), null, 1))
    // A null callback must not throw and adds no call, so only the banner call remains.
    run(f(com.appodeal.ads.w3_2(null), null, null, null, 1))
    assertEquals(listOf(listOf("banner", "ad", true)), callback.calls)
  }

  @Test
  fun iabKeysUpdateTheirFields() {
    val keys = listOf("IABTCF_TCString", "IABConsent_ConsentString", "IABUSPrivacy_String", "IABTCF_ApdPrivacyConsent", "other")
    keys.forEach { prefs.edit().putString(it, "$it-value").commit() }
    val fields = keys.map { key ->
      val reader = com.appodeal.ads.regulator.shared.b_2()
      run(f(2, reader, prefs, key, null))
      listOf(reader.c, reader.d, reader.e, reader.f, reader.source != null)
    }
    // Each of the first four keys fills only its own field. Only the first three set source, and
    // the unknown key changes nothing.
    assertEquals(listOf(
      listOf("IABTCF_TCString-value", null, null, null, true),
      listOf(null, "IABConsent_ConsentString-value", null, null, true),
      listOf(null, null, "IABUSPrivacy_String-value", null, true),
      listOf(null, null, null, "IABTCF_ApdPrivacyConsent-value", false),
      listOf(null, null, null, null, false)), fields)
  }

  @Test
  fun sessionIsRecordedThenStored() = runBlocking {
    // lazy { this } hands the store the runBlocking scope.
    val store = com.appodeal.ads.storage.SessionStore(lazy { this })
    val wrapper = com.smaato.sdk.core.remoteconfig.publisher.d_2(DelegatingCallback(com.appodeal.ads.storage.n_2(store), 0))
    val recorded = com.appodeal.ads.utils.session.a_2("recorded")
    val stored = com.appodeal.ads.utils.session.b_2("stored")
    @Suppress("UNCHECKED_CAST")
    launch(block = f(wrapper, recorded, stored, null, 3) as suspend CoroutineScope.() -> Unit).join()
    assertEquals(listOf(recorded), store.recorded)
    assertEquals(stored, store.stored)
  }

  @Test
  @Suppress("UNCHECKED_CAST")
  fun consentIsReadFromPrefsOrBase64() {
    // Invokes the block inline on the current coroutine and returns its result.
    fun read(source: com.appodeal.consent.cache.e) = runBlocking {
      (f(source, com.appodeal.consent.cache.c(prefs), null, 4) as suspend CoroutineScope.() -> Any?).invoke(this)
    }
    // Base64 flag 0 is DEFAULT, which ends the encoding with a newline, and the read is still
    // expected to decode it.
    prefs.edit().putString("cmp", "{\"a\":1}").putString("text", "x")
      .putString("stack_consent_data", Base64.encodeToString("{\"b\":2}".toByteArray(), 0)).commit()
    // A JSON string is parsed, the stack key is Base64-decoded first, a missing key gives null,
    // and text that is not JSON gives null rather than throwing.
    assertEquals("{\"a\":1}", read(com.appodeal.consent.cache.e("cmp")).toString())
    assertEquals("{\"b\":2}", read(com.appodeal.consent.cache.d_2.c).toString())
    assertNull(read(com.appodeal.consent.cache.e("missing")))
    assertNull(read(com.appodeal.consent.cache.e("text")))
  }

  @Test
  fun molocoListenersGetTheShownAndLoadedAd() {
    val listener = com.moloco.sdk.internal.publisher.y_2()
    val display = com.moloco.sdk.internal.publisher.DisplayData(com.moloco.sdk.internal.publisher.AdDisplay("ad-7"))
    val state = com.moloco.sdk.internal.publisher.s_2("unit", "key", mapOf("key" to display))
    // Afterwards j must be true and the listener must hold one call carrying the unit id, revenue
    // 1.5 and the display's ad id.
    run(f(state, listener, com.moloco.sdk.internal.ortb.model.f(1.5f), null, 5))
    assertTrue(state.j)
    val (info, adId) = listener.calls.single()
    assertEquals(listOf("unit", 1.5f, "ad-7"), listOf((info as com.moloco.sdk.publisher.MolocoAd).adUnitId, info.revenue, adId))
    val ad = com.moloco.sdk.internal.w_2()
    val bid = com.moloco.sdk.internal.ortb.model.h0_2()
    run(f(listener, ad, bid, null, 6))
    // The second block forwards the ad and bid unchanged as the listener's second call.
    assertEquals(listOf(ad, bid), listener.calls[1])
  }

  @Test
  fun prefsAndInitCacheWrites() {
    run(f(7, com.moloco.sdk.internal.services.h_2(prefs), "key", "value", null))
    assertEquals("value", prefs.getString("key", null))
    val params = com.moloco.sdk.internal.services.init.a_2("med")
    // Two cases. Non-empty bytes are stored Base64-encoded and tagged Result success. Empty bytes
    // store nothing and are tagged failure with Reason encoding_failure, on both the last event
    // and the last timer.
    for ((bytes, result) in listOf("abc" to mapOf("Result" to "success"), "" to mapOf("Result" to "failure", "Reason" to "encoding_failure"))) {
      // Clears prefs so that a value left by the first case cannot satisfy the second.
      prefs.edit().clear().commit()
      run(f(com.moloco.sdk.internal.services.init.h_2(prefs), params, com.moloco.sdk.Init.SDKInitResponse(bytes.toByteArray()), null, 8))
      assertEquals(if (bytes.isEmpty()) null else bytes, prefs.getString(params.a(), null)?.let { String(Base64.decode(it, 0)) })
      assertEquals(result, com.moloco.sdk.acm.c.events.last().tags)
      assertEquals(result, com.moloco.sdk.acm.c.timers.last().tags)
    }
  }

  @Test
  fun textOfTheCurrentElementIsRead() {
    // Starting before the document, the run is expected to leave the trimmed text of the last text
    // node, "three", in ref and to stop on an end tag.
    val parser = Xml.newPullParser().apply { setInput("<a> one <b>two</b> three </a>".reader()) }
    val ref = Ref.ObjectRef<Any?>()
    run(f(parser, null, ref))
    assertEquals("three", ref.element)
    assertEquals(XmlPullParser.END_TAG, parser.eventType)
    parser.setInput("<a>text</a>".reader())
    // Two next() calls move from the document start to the start tag and then to the text inside
    // <a>. From that text node the run must throw XmlPullParserException.
    parser.next(); parser.next()
    assertThrows(XmlPullParserException::class.java) { run(f(parser, null, ref)) }
  }

  @Test
  @Suppress("UNCHECKED_CAST")
  fun renderEventsMapToAdEvents() {
    val companion = VastCompanion(listOf("u1", "u2"), o1_2())
    val renderer = l_2(companion)
    val webView = WebView(context)
    // Each event gets its own runBlocking, and the block is cast to a one-argument suspend
    // function that receives the event.
    for (event in listOf(Click("click"), Shown, Completed, Destroyed)) runBlocking {
      (f(renderer, t_2(webView), null, 10) as suspend (Any) -> Unit).invoke(event)
    }
    assertEquals(listOf("u1", "u2"), companion.tracker.fired)
    assertTrue(companion.completed)
    assertEquals("click", (renderer.events[0] as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2).a)
    // Four render events give three ad events: the click keeps its string, and two more print as a
    // and b, so one of the other three adds none.
    assertEquals(renderer.events.drop(1).toString(), "[a, b]")
    assertTrue(shadowOf(webView).wasDestroyCalled())
  }

  /**
   * JUnit creates a new instance for each test, so these lists start empty every time.
   */
  private val started = ArrayList<String?>()
  private val actions = ArrayList<String>()

  /**
   * Under video the component map holds a Startable and under label a plain string. onAction
   * records the name and then throws IllegalStateException through check when the name is fail.
   */
  private fun controller(scope: CoroutineScope) = CreativeController(
    mapOf("video" to object : Startable { override fun start(value: String?) { started += value } }, "label" to "text"),
    CreativeController.Host(scope, EmptyCoroutineContext),
    object : CreativeController.Listener {
      override fun onOpenUrl() { actions += "url" }
      override fun onAction(action: parser.Action) { actions += action.name.also { check(it != "fail") } }
    })

  @Test
  fun componentIsStartedOnTheMainThreadOrReported() = runBlocking {
    val controller = controller(this)
    // The three names cover a startable component, a missing one and one that is not Startable.
    for (name in listOf("video", "missing", "label")) run(f(controller, name, null, "42"))
    // Start is posted to the main looper, so nothing starts before idle(), and after it video has
    // started once with 42.
    assertEquals(listOf<String?>(), started)
    idle()
    assertEquals(listOf<String?>("42"), started)
    // The two bad names are reported in order instead of throwing.
    assertEquals(listOf("start: no component missing", "start: label is not Startable"), controller.reports)
  }

  /**
   * Builds a handler, an animation config whose view 7 is running or not, and a dispatcher that
   * has only the given tasks for one event, then runs the dispatch and returns the handler for
   * checks.
   */
  private fun dispatch(controller: CreativeController, tasks: List<EventTaskParams>, event: EventType = EventType.SHOW,
                       params: Array<Any?> = arrayOf("https://example.com"), animating: Boolean = false): Handler {
    val handler = Handler(Handler(context, controller))
    val config = AnimationConfig(mapOf(7 to AnimationState().apply { running.set(animating) }))
    // The current view id is always -1, and the filter is built from the single tag on.
    val dispatcher = EventDispatcher(AdAnimationEventInterceptor(config) { -1 }, mapOf(event to tasks),
      io.sentry.cache.h_2(TagFilter(setOf("on")), 1), handler)
    run(f(dispatcher, params, event, null, 12))
    return handler
  }

  /**
   * ordinal indexes EventTaskTypes.values(), so the numbers follow declaration order, and every
   * task names the video component.
   */
  private fun task(ordinal: Int, value: Any? = null, vararg tags: Any) =
    EventTaskParams(EventTaskTypes.values()[ordinal], "video", value, tags.toList())

  @Test
  fun dispatchRunsHandlerTasksThatPassTheirTags() = runBlocking {
    e1.errors.clear()
    val controller = controller(this)
    // task(3, off) is dropped while task(3, off, on) and the untagged tasks run, so the first
    // three calls come from ordinals 0, 3 with both tags, and 2.
    val handler = dispatch(controller, listOf(task(0, "v"), task(3, null, "off"), task(3, null, "off", "on"),
      task(2, "v"), task(16, "{\"action\":\"fail\"}", "on"), task(17, "v")))
    assertEquals(listOf(listOf("w", EventType.SHOW, EventTaskTypes.A, "v"), listOf("v", EventType.SHOW, EventTaskTypes.D),
      listOf("k", EventType.SHOW, EventTaskTypes.C, "v", "https://example.com")), handler.calls.take(3))
    // The failing action goes to e1.m and the next task still runs.
    assertEquals(listOf("r", EventType.SHOW, EventTaskTypes.R, "v"), handler.calls.last())
    // Exactly one error is collected: the IllegalStateException from check in onAction.
    assertTrue(e1.errors.single() is IllegalStateException)
  }

  @Test
  fun dispatchOpensUrlsLaunchesCreativeTasksAndParsesActions() = runBlocking {
    // errors lives on the Handler type and outlives a single test, so it is cleared first.
    Handler.errors.clear()
    val controller = controller(this)
    dispatch(controller, listOf(task(1, ""), task(1, " "), task(7), task(15), task(14), task(12, 9),
      task(16, "{\"action\":\"close\"}"), task(16, "bad")))
    // yield lets launched coroutines run, and idle() then runs main-looper posts before the
    // started activity and actions are read.
    kotlinx.coroutines.yield()
    idle()
    val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    // The opened activity carries the dispatch parameter url.
    assertEquals(Uri.parse("https://example.com"), opened.data)
    assertEquals(listOf("url", "close"), actions)
    // Exactly two errors are expected, with third fields open url and value.
    assertEquals(listOf("open url", "value"), Handler.errors.map { it[2] })
    // The three creative tasks are numbered 0 to 2 in order, and task 12 starts the component with
    // the text 9.
    assertEquals(listOf(0, 1, 2), controller.performed.map { it.first })
    assertEquals(listOf<String?>("9"), started)
  }

  @Test
  fun animatingViewDropsTheEvent() = runBlocking {
    val controller = controller(this)
    // A click on view 7 while its animation runs is dropped with no handler calls, and when it is
    // not running the single task runs.
    assertEquals(listOf<Any>(), dispatch(controller, listOf(task(3)), EventType.CLICK, arrayOf(7), true).calls)
    assertEquals(1, dispatch(controller, listOf(task(3)), EventType.CLICK, arrayOf(7), false).calls.size)
  }

  @Test
  fun loaderDeliversTheUriOrTheError() {
    val file = File(context.cacheDir, "ad.txt").apply { writeText("hi") }
    val sink = io.sentry.cache.h_2(null, 2)
    run(f(LoadRequest(Uri.fromFile(file)), io.bidmachine.z0_2(), sink, null, 13))
    // A file uri delivers the file's bytes to the sink, and a null uri delivers an EventError
    // instead.
    assertEquals("hi", String(sink.result as ByteArray))
    run(f(LoadRequest(null), io.bidmachine.z0_2(), sink, null, 13))
    assertEquals("Uri is null", (sink.result as EventError).message)
  }

  /**
   * Builds the controller, launcher, ad unit and presenter chain, marks the impression as current
   * and runs it. baseDir, template and onHost pick the path taken.
   */
  private fun impression(baseDir: File?, template: String?, onHost: Boolean, delegated: Boolean = false): Impression {
    val controller = ImpressionController(Launcher(Environment(context)))
    val unit = AdUnit(Content(Storage(Paths(baseDir)), template), Settings(onHost), Owner(AdController()))
    return Impression(unit, ImpressionPresenter(controller, FrameLayout(context), delegated))
      .also { controller.currentImpression = it; run(f(it, controller, ImpressionRequest(), null, 14)) }
  }

  @Test
  fun impressionIsShownOrItsErrorReported() {
    val controller = ImpressionController(Launcher(Environment(context)))
    run(f(null, controller, ImpressionRequest(), null, 14))
    // With no impression the controller records a pending-impression failure.
    assertEquals(listOf(ImpressionError.PENDING_IMPRESSION_ERROR), controller.failures)
    // No base dir gives a web view loading error, an empty template a display error, and delegated
    // mode dismisses through the owner's controller.
    assertEquals(listOf(ImpressionError.ERROR_LOADING_WEB_VIEW), impression(null, "t", true).presenter.errors)
    assertEquals(listOf(ImpressionError.ERROR_DISPLAYING_VIEW), impression(context.cacheDir, "", true).presenter.errors)
    assertTrue(impression(null, "t", true, true).adUnit.owner.controller.dismissed)
    val hosted = impression(context.cacheDir, "t", true)
    // With both set and onHost true the impression loads, its base url is the cache dir as a file
    // url with a trailing slash, and the content view is the host view's first child.
    assertEquals(ImpressionState.LOADED, hosted.state)
    assertEquals("file://${context.cacheDir.absolutePath}/", hosted.adUnit.content.baseUrl)
    assertEquals(hosted.presenter.content.view, hosted.presenter.hostView()!!.getChildAt(0))
    // With onHost false an activity is started, and its intent names the impression activity and
    // carries the boolean extra checked below.
    val launched = impression(context.cacheDir, null, false)
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(com.chartboost.sdk.view.CBImpressionActivity::class.java.name, intent.component!!.className)
    assertTrue(intent.getBooleanExtra("isChartboost", false))
    // The launcher keeps a reference back to the presenter's controller.
    assertEquals(launched.presenter.controller, launched.presenter.controller.launcher.controllerRef!!.get())
    // checkActivities(true) makes starting an unregistered activity fail, so after its removal the
    // launch reports ACTIVITY_MISSING_IN_MANIFEST.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
    shadowOf(context.packageManager).removeActivity(intent.component!!)
    assertEquals(listOf(ImpressionError.ACTIVITY_MISSING_IN_MANIFEST), impression(context.cacheDir, null, false).presenter.errors)
  }
}
