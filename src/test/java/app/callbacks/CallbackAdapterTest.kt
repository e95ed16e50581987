/*
 * Builds CallbackAdapter from a target object and an integer kind, calls the interface method that
 * kind serves, and checks the effect on the target. Every kind from 0x00 to 0x1c is used at least
 * once across the tests. Under Robolectric the database, prefs, system services, toolbar and
 * activities are real framework objects, so several tests drain the main looper before they check
 * results. Logs and prefs are reset inside a test wherever a later assertion reads only its own
 * output.
 */
package app.callbacks

import android.app.usage.UsageStatsManager
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.view.View
import com.facebook.ads.AudienceNetworkAds
import com.my.target.*
import com.my.target.common.MyTargetActivity
import dialogs.ShareDialogFragment
import events.TextSource
import io.appmetrica.analytics.impl.G2
import io.appmetrica.analytics.impl.e6
import io.appmetrica.analytics.impl.i2_2
import io.appmetrica.analytics.location.impl.u_2
import io.bidmachine.NetworkInitializationCallback
import io.sentry.a1_2
import io.sentry.a7_2
import io.sentry.f6
import io.sentry.n6
import io.sentry.n_2
import io.sentry.o6_2
import io.sentry.q3_2
import io.sentry.r6_2
import java.io.File
import net.pubnative.lite.sdk.prefs.SessionImpressionPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import persistence.SQLiteEventStorage
import transport.TransportContextRow
import upload.UploadJob

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {

  /**
   * The Robolectric application, used for the database, system services, prefs and views that each
   * test builds.
   */
  private val context: Context = RuntimeEnvironment.getApplication()

  @Test
  fun executeUploadsEachContextWithEventsOnceAfterTheReadTransaction() {
    val store = SQLiteEventStorage(context)
    val db = store.getDatabase()
    for (id in 1..3) db.execSQL("INSERT INTO transport_contexts VALUES (?, ?, 0, NULL)", arrayOf(id, "backend$id"))
    // Three contexts are inserted but only ids 1 and 2 get events, with id 1 getting two, so the
    // run should upload context 1 once and context 2 once and skip context 3.
    for (id in listOf(1, 1, 2)) db.execSQL("INSERT INTO events (context_id) VALUES (?)", arrayOf(id))
    // The C override asserts that no transaction is open before it delegates, so an upload started
    // inside the read transaction fails the test.
    val uploader = object : com.smaato.sdk.core.remoteconfig.publisher.b_2() {
      override fun C(context: TransportContextRow, attempt: Int, flag: Boolean) {
        assertFalse(db.inTransaction())
        super.C(context, attempt, flag)
      }
    }
    // The test expects execute() on kind 0x00 to return null once the UploadJob has run.
    assertNull(CallbackAdapter(UploadJob(store, uploader), 0x00).execute())
    // Sorting makes the check independent of upload order, and the two event rows for context 1
    // must still give a single upload.
    assertEquals(listOf(1L, 2L), uploader.uploads.map { it.id }.sorted())
  }

  @Test
  fun toolbarCloseItemDismissesTheShareDialog() {
    val activity = Robolectric.buildActivity(app.calculator.MainActivity::class.java).setup().get()
    // Lets the fragment transaction from setup commit, so single() finds exactly one fragment.
    shadowOf(Looper.getMainLooper()).idle()
    val fragment = activity.supportFragmentManager.fragments.single() as app.calculator.ui.CalculatorFragment
    // Moves the second date one day past the first and refreshes before clicking, after which the
    // test expects a dialog under the tag shareDialog.
    fragment.calculator.calendarTwo = fragment.calculator.calendarOne.plusDays(1)
    fragment.refreshResults()
    activity.findViewById<View>(app.calculator.R.id.done_button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = fragment.childFragmentManager.findFragmentByTag("shareDialog") as ShareDialogFragment
    // The dialog that Share opens closes through its own listener, kind 0x02.
    val toolbar = dialog.requireView().findViewById<androidx.appcompat.widget.Toolbar>(app.calculator.R.id.share_toolbar)
    // Toolbar has no getter for its menu item listener, so the private field is read by
    // reflection, and the cast fails if the listener is not a CallbackAdapter.
    val listener = androidx.appcompat.widget.Toolbar::class.java.getDeclaredField("mOnMenuItemClickListener")
      .apply { isAccessible = true }.get(toolbar) as CallbackAdapter
    assertEquals(0x02, listener.kind)
    // An item with the home id is not consumed and leaves the dialog visible.
    assertFalse(listener.onMenuItemClick(RoboMenuItem(android.R.id.home)))
    assertTrue(dialog.isVisible)
    // The other item id is consumed, and the dialog is expected to be removed once the looper runs
    // the pending work.
    assertTrue(listener.onMenuItemClick(RoboMenuItem(2131362924)))
    shadowOf(Looper.getMainLooper()).idle()
    assertFalse(dialog.isAdded)
    // A kind 0x01 adapter on the already removed dialog still reports the same item as handled.
    assertTrue(CallbackAdapter(dialog, 0x01).onMenuItemClick(RoboMenuItem(2131362924)))
  }

  @Test
  fun valueAndSdkCallbacksReachTheirTargets() {
    val texts = ArrayList<Any>()
    val source = TextSource(object : TextSource.Listener {
      override fun onText(source: TextSource, text: String) { texts.addAll(listOf(source, text)) }
    })
    // TextSource passes itself along with the text, so the listener records the source first and
    // then "x".
    CallbackAdapter(source, 0x03).execute("x")
    assertEquals(listOf(source, "x"), texts)

    val usageStats = context.getSystemService(UsageStatsManager::class.java)
    // The shadow fixes the standby bucket that kind 0x05 is expected to read back.
    shadowOf(usageStats).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE)
    assertEquals(UsageStatsManager.STANDBY_BUCKET_RARE, CallbackAdapter(i2_2(), 0x05).apply(usageStats))
    val location = context.getSystemService(LocationManager::class.java)
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    // GPS was enabled on the shadow and the network provider was left at its default, so kind 0x04
    // gives true and then false.
    assertEquals(true, CallbackAdapter(u_2(LocationManager.GPS_PROVIDER), 0x04).apply(location))
    assertEquals(false, CallbackAdapter(u_2(LocationManager.NETWORK_PROVIDER), 0x04).apply(location))

    var runs = 0
    CallbackAdapter(e6 { runs++ }, 0x06).onWaitFinished()
    CallbackAdapter(object : NetworkInitializationCallback { override fun onSuccess() { runs += 10 } }, 0x07)
      .onInitialized(AudienceNetworkAds.InitResult())
    // The two callbacks add 1 and 10 to the same counter, so 11 shows that each ran exactly once.
    assertEquals(11, runs)

    val prefs = SessionImpressionPrefs(context)
    // commit() writes synchronously, so the prefs hold a key before kind 0x0f is called, and an
    // empty map afterwards shows that every key was cleared.
    prefs.prefs.edit().putInt("impressions", 3).commit()
    CallbackAdapter(prefs, 0x0f).onDatabaseReset()
    assertTrue(prefs.prefs.all.isEmpty())
  }

  @Test
  fun finishedSpanFinishesTheTracerAsItsOptionsSay() {
    val span = r6_2()
    // Builds an o6_2 from the given options, status and children, finishes span into it through
    // kind 0x08, and returns it for checks.
    fun tracer(h: Any?, g: Boolean, status: n6, vararg children: r6_2) =
      o6_2(n_2(), status, a7_2(h, g), children.toList()).also { CallbackAdapter(it, 0x08).d(span) }
    // With one child that has f set and one plain child, the result stays unfinished. In the next
    // case the second child has b = 5 and the result is finished.
    val waiting = tracer(1000L, true, n6(true, "ok"), r6_2(f = true), r6_2())
    assertEquals(listOf(span), waiting.q!!.spans)
    assertFalse(waiting.finished)
    assertTrue(tracer(1000L, true, n6(true, "ok"), r6_2(f = true), r6_2(b = 5L)).finished)
    // With the boolean option false, a single plain child is enough for finished.
    assertTrue(tracer(1000L, false, n6(false, null), r6_2()).finished)
    // With null for h and a true first status argument, the status string "ok" must come through.
    // With a false first argument and no children, finished stays false.
    assertEquals("ok", tracer(null, true, n6(true, "ok"), r6_2()).status)
    assertFalse(tracer(null, true, n6(false, "ok")).finished)
    // A null first argument and an empty child list only have to complete without throwing.
    CallbackAdapter(o6_2(null, n6(false, null), a7_2(1L, false), listOf()), 0x08).d(span)
  }

  @Test
  fun scopeCallbacksSetGesturesReplayAndScreen() {
    val scope = a1_2("com.x.MainActivity")
    val listener = io.sentry.android.core.internal.gestures.g_2()
    // Kind 0x09 must leave both the listener and the scope in the scope's gestures holder.
    CallbackAdapter(listener, 0x09).h(scope)
    assertSame(listener, scope.gestures!!.listener)
    assertSame(scope, scope.gestures!!.scope)
    val capture = io.sentry.android.replay.capture.f()
    CallbackAdapter(capture, 0x0a).h(scope)
    assertEquals(capture.replayId, scope.replayId)
    // Kind 0x0b cases: a dotted name keeps the part after the last dot, a plain name stays whole,
    // and null replaces the earlier "old" with null.
    for ((screen, expected) in listOf("com.x.MainActivity" to "MainActivity", "Main" to "Main", null to null)) {
      val replay = io.sentry.android.replay.capture.n_2().apply { screenAtStart = "old" }
      CallbackAdapter(replay, 0x0b).h(a1_2(screen))
      assertEquals(expected, replay.screenAtStart)
    }
    val given = q3_2()
    CallbackAdapter(scope, 0x0e).a(given)
    // Kind 0x0e must store a different object than the one passed in.
    assertNotSame(given, scope.state)
  }

  @Test
  fun breadcrumbsQueueFallsBackAndRetriesOnce() {
    val options = f6(context.cacheDir.path)
    // Kind 0x0c is expected to return the options' own serializer instance.
    assertSame(options.getSerializer(), CallbackAdapter(io.sentry.cache.a_2(options), 0x0c).g())
    // Clears earlier log entries so that last() below sees the message from this call.
    ShadowLog.clear()
    // With no cache dir, kind 0x0d falls back to b_2 and logs the reason.
    assertTrue(CallbackAdapter(io.sentry.cache.i(f6(null)), 0x0d).g() is io.sentry.cache.tape.b_2)
    assertEquals("Cache dir is not set, cannot store in scope cache", ShadowLog.getLogsForTag("Sentry").last().msg)
    val file = File(context.cacheDir, ".scope-cache/breadcrumbs.json")
    // With a cache dir set, the queue is backed by breadcrumbs.json under .scope-cache.
    assertTrue(CallbackAdapter(io.sentry.cache.i(options), 0x0d).g() is io.sentry.cache.tape.d_2)
    file.writeText("not a queue")
    val queue = CallbackAdapter(io.sentry.cache.i(options), 0x0d).g() as io.sentry.cache.tape.d_2
    // Text that is not a queue is replaced: afterwards the file is expected to be 8 bytes long and
    // the queue empty.
    assertEquals(8L, file.length())
    assertEquals(0, queue.tape.size)
    file.delete()
    // Making the path a directory with a child in it leaves nothing the queue can open, so the
    // call falls back again and logs the failure.
    File(file, "child").mkdirs()
    assertTrue(CallbackAdapter(io.sentry.cache.i(options), 0x0d).g() is io.sentry.cache.tape.b_2)
    assertTrue(ShadowLog.getLogsForTag("Sentry").last().msg.startsWith("Failed to create breadcrumbs queue"))
  }

  @Test
  fun myTargetCallbacksForwardTheirArguments() {
    val activity = Robolectric.buildActivity(MyTargetActivity::class.java).setup().get()
    CallbackAdapter(activity, 0x19).a()
    assertTrue(activity.isFinishing)
    val view = View(context)
    val slot = u3_2()
    val m = m_2()
    val value = y5_2()
    // Each pair holds a target that was already called through its adapter kind and the argument
    // list that call should have recorded.
    val calls = listOf(
      b1().also { CallbackAdapter(it, 0x14).a() } to listOf<Any?>(),
      f5_2().also { CallbackAdapter(it, 0x1b).a() } to listOf(),
      j0_2().also { CallbackAdapter(it, 0x1c).a() } to listOf(),
      a3_2().also { CallbackAdapter(it, 0x12).a(true) } to listOf(true),
      bc_2().also { CallbackAdapter(it, 0x15).a(false) } to listOf(false),
      d8_2().also { CallbackAdapter(it, 0x17).a(true) } to listOf(true),
      e3_2().also { CallbackAdapter(it, 0x11).a(true) } to listOf(true),
      a5_2().also { CallbackAdapter(it, 0x10).b() } to listOf(),
      g5_2().also { CallbackAdapter(it, 0x13).a(context) } to listOf(context),
      d9_2().also { CallbackAdapter(it, 0x16).a(view, 4) } to listOf(view, 4),
      InstreamResearch().also { CallbackAdapter(it, 0x18).a(slot, m) } to listOf(slot, m),
      c8_2().also { CallbackAdapter(it, 0x1a).a(value) } to listOf(value))
    // Each target must have recorded exactly one call with exactly those arguments.
    for ((target, args) in calls) assertEquals(listOf(args), target.calls)
  }
}
