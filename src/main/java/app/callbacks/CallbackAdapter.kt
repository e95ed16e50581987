/*
 * Routes calls from many single-method callback interfaces to the object in target, casting it to
 * the type each method needs. Methods shared by several interfaces branch on kind to choose the
 * cast and the call. Most methods only forward. A few carry their own logic: the span handler
 * decides whether the tracer may finish, the scope-cache supplier builds a file-backed breadcrumbs
 * queue with one retry, and the upload job reads transport contexts inside a database transaction.
 * Beyond the two constructor values no state is kept, so a kind that does not match the target
 * fails with ClassCastException on the first call.
 */
package app.callbacks

import actions.ValueAction
import android.app.usage.UsageStatsManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.location.LocationManager
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.facebook.ads.AudienceNetworkAds
import com.my.target.InstreamResearch
import com.my.target.a1_2
import com.my.target.a3_2
import com.my.target.a5_2
import com.my.target.b1
import com.my.target.bc_2
import com.my.target.c8_2
import com.my.target.common.MyTargetActivity
import com.my.target.d8_2
import com.my.target.d9_2
import com.my.target.dc_2
import com.my.target.e3_2
import com.my.target.f1
import com.my.target.f5_2
import com.my.target.g5_2
import com.my.target.gc_2
import com.my.target.j0_2
import com.my.target.l1_2
import com.my.target.m8_2
import com.my.target.m_2
import com.my.target.s3_2
import com.my.target.u3_2
import com.my.target.y5_2
import dialogs.ShareBaseDialogFragment
import dialogs.ShareDialogFragment
import events.TextSource
import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.impl.G2
import io.appmetrica.analytics.impl.e6
import io.appmetrica.analytics.impl.i2_2
import io.appmetrica.analytics.location.impl.u_2
import io.bidmachine.NetworkInitializationCallback
import io.sentry.a7_2
import io.sentry.c4_2
import io.sentry.f6
import io.sentry.j5_2
import io.sentry.n6
import io.sentry.n_2
import io.sentry.o6_2
import io.sentry.q3_2
import io.sentry.r6_2
import io.sentry.t6_2
import io.sentry.x3_2
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import mappers.CursorMapper
import net.pubnative.lite.sdk.db.OnDatabaseResetListener
import net.pubnative.lite.sdk.prefs.SessionImpressionPrefs
import persistence.SQLiteEventStorage
import synchronization.GuardedSection
import textutils.StringUtils
import transport.TransportContextRow
import upload.UploadJob

/**
 * Implements many single-method callback interfaces by delegating to [target].
 * Where one method serves several cases, [kind] selects the behaviour.
 */
class CallbackAdapter(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : GuardedSection, Toolbar.OnMenuItemClickListener, ValueAction, FunctionWithThrowable<Any, Any?>,
    ActivationBarrierCallback, AudienceNetworkAds.InitListener, t6_2, c4_2, io.sentry.util.h_2, x3_2,
    OnDatabaseResetListener, s3_2.b_2, a3_2.b_2, f1.a_2, a1_2.a_2, dc_2.a_2, l1_2, m8_2, gc_2.d_2, f5_2.b_2,
    com.my.target.d_2.a_2, j0_2.e.a_2 {

    /**
     * Kinds 0x14, 0x19 and 0x1b each have their own branch; any other kind casts target to j0_2,
     * so an unlisted kind paired with another target type throws.
     */
    override fun a() {
        when (kind) {
            0x14 -> (target as b1).a()
            0x19 -> (target as MyTargetActivity).finish()
            0x1b -> (target as f5_2).a()
            else -> (target as j0_2).g()
        }
    }

    /**
     * Kind 0x05 expects the input to be a UsageStatsManager and calls G2.b; every other kind
     * expects a LocationManager and calls u_2.a, so the input type must match the kind.
     */
    override fun apply(input: Any): Any? {
        return when (kind) {
            0x05 -> G2.b(target as i2_2, input as UsageStatsManager)
            else -> u_2.a(target as u_2, input as LocationManager)
        }
    }

    /**
     * Forwards to a5_2.g whatever kind is set.
     */
    override fun b() {
        (target as a5_2).g()
    }

    /**
     * First passes the finished span to the tracer's listener q when one is set, then decides
     * whether the tracer itself finishes now.
     */
    override fun d(span: r6_2) {
        val tracer = target as o6_2
        val listener: n_2? = tracer.q
        if (listener != null) {
            listener.c(span)
        }
        val finishStatus: n6 = tracer.f
        val options: a7_2 = tracer.r
        // When options.h is set, the tracer finishes through d(), but with options.g on, one child
        // whose f is false and whose b is null returns early and leaves it open.
        if (options.h != null) {
            if (options.g) {
                // Wait until every child span has finished.
                val iterator = tracer.c.listIterator()
                while (iterator.hasNext()) {
                    val child = iterator.next() as r6_2
                    if (!child.f && child.b == null) {
                        return
                    }
                }
            }
            tracer.d()
            return
        }
        // Without options.h, the tracer finishes only if the status flag a is true, passing b and
        // a null second argument.
        if (finishStatus.a) {
            tracer.f(finishStatus.b, null)
        }
    }

    /**
     * The value must be a String; the listener receives the source itself together with the text.
     */
    override fun execute(value: Any) {
        val source = target as TextSource
        val text = value as String
        source.listener.onText(source, text)
    }

    /**
     * Kind 0x0c returns the serializer; any other kind builds the breadcrumbs queue for the scope
     * cache and falls back to an empty b_2 queue whenever no file-backed one can be made.
     */
    override fun g(): Any? {
        when (kind) {
            0x0c -> return (target as io.sentry.cache.a_2).b.getSerializer()
            else -> {
                val scopeCache = target as io.sentry.cache.i
                val options: f6 = scopeCache.a
                val cacheDir = io.sentry.cache.b_2.b(options, ".scope-cache")
                val queue: io.sentry.cache.tape.e
                // Without a cache directory nothing is stored on disk; the log entry records why
                // the fallback queue is used.
                if (cacheDir == null) {
                    options.getLogger().i(j5_2.INFO, "Cache dir is not set, cannot store in scope cache")
                    queue = io.sentry.cache.tape.b_2()
                } else {
                    val breadcrumbsFile = File(cacheDir, "breadcrumbs.json")
                    val tape: io.sentry.cache.tape.h_2 = try {
                        val maxBreadcrumbs = options.getMaxBreadcrumbs()
                        val file: RandomAccessFile = io.sentry.cache.tape.h_2.i(breadcrumbsFile)
                        // If the queue constructor throws, the newly opened file is closed before
                        // rethrowing so its handle is not leaked; an IOException then reaches the
                        // retry below.
                        try {
                            io.sentry.cache.tape.h_2(breadcrumbsFile, file, maxBreadcrumbs)
                        } catch (error: Throwable) {
                            file.close()
                            throw error
                        }
                    } catch (error: IOException) {
                        // The file could not be opened as a queue: delete it and try once more.
                        try {
                            // Deleting the file lets the second attempt start fresh; a second
                            // IOException is logged and yields the fallback queue instead of
                            // propagating.
                            breadcrumbsFile.delete()
                            val maxBreadcrumbs = options.getMaxBreadcrumbs()
                            val file: RandomAccessFile = io.sentry.cache.tape.h_2.i(breadcrumbsFile)
                            try {
                                io.sentry.cache.tape.h_2(breadcrumbsFile, file, maxBreadcrumbs)
                            } catch (retryError: Throwable) {
                                file.close()
                                throw retryError
                            }
                        } catch (retryError: IOException) {
                            options.getLogger().a(j5_2.ERROR, "Failed to create breadcrumbs queue", retryError)
                            return io.sentry.cache.tape.b_2()
                        }
                    }
                    val converter = io.sentry.cache.h_2(scopeCache, 0)
                    queue = io.sentry.cache.tape.d_2(tape, converter)
                }
                return queue
            }
        }
    }

    /**
     * Kind 0x09 installs a gesture callback on the scope; kind 0x0a and the else branch both pass
     * capture.h() to scope.e, and only the else branch also records the screen name.
     */
    override fun h(scope: io.sentry.a1_2) {
        when (kind) {
            0x09 -> {
                val gestureListener = target as io.sentry.android.core.internal.gestures.g_2
                scope.z(io.sentry.android.core.internal.gestures.c(0, gestureListener, scope))
            }
            0x0a -> {
                val capture: io.sentry.android.replay.capture.d_2 = target as io.sentry.android.replay.capture.f
                scope.e(capture.h())
            }
            else -> {
                val capture: io.sentry.android.replay.capture.d_2 = target as io.sentry.android.replay.capture.n_2
                scope.e(capture.h())
                val screen = scope.t()
                // A null screen skips the substring call and stores null; otherwise the screen
                // string is also passed as the third argument.
                val screenName = if (screen != null) StringUtils.substringAfterLast('.', screen, screen) else null
                // setValue follows the delegated-property form: owner, the property entry at index
                // 2 of q, then the new value.
                capture.l.setValue(capture, io.sentry.android.replay.capture.d_2.q[2], screenName)
            }
        }
    }

    override fun onDatabaseReset() {
        (target as SessionImpressionPrefs).nukePrefs()
    }

    /**
     * The init result is not inspected; success is reported whatever it contains.
     */
    override fun onInitialized(result: AudienceNetworkAds.InitResult) {
        (target as NetworkInitializationCallback).onSuccess()
    }

    /**
     * Returning false leaves the click to other handlers; true marks it consumed even when the
     * dialog was already hidden.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            0x01 -> {
                val dialog = target as ShareBaseDialogFragment
                // Only the menu item with this resource id dismisses the dialog.
                if (item.itemId != 2131362924) {
                    return false
                }
                // dismiss is called only while the dialog is visible.
                if (dialog.isVisible) {
                    dialog.dismiss()
                }
                return true
            }
            else -> {
                // Same check as kind 0x01 but on ShareDialogFragment; every kind other than 0x01
                // lands here.
                val dialog = target as ShareDialogFragment
                if (item.itemId != 2131362924) {
                    return false
                }
                if (dialog.isVisible) {
                    dialog.dismiss()
                }
                return true
            }
        }
    }

    override fun onWaitFinished() {
        // Target is passed to the static e6.a rather than having a method called on it.
        e6.a(target as e6)
    }

    override fun a(context: Context) {
        (target as g5_2).a(context)
    }

    /**
     * Hands every transport context that has at least one stored event to the uploader with 1 and
     * false, then returns null.
     */
    override fun execute(): Any? {
        val job = target as UploadJob
        val database: SQLiteDatabase = (job.eventStore as SQLiteEventStorage).getDatabase()
        // The read runs inside a transaction; the finally block ends it even if mapping throws, in
        // which case setTransactionSuccessful has not been called.
        database.beginTransaction()
        val list = try {
            // DISTINCT over the joined rows means a context with many events is returned once.
            val rows = SQLiteEventStorage.mapCursor(
                database.rawQuery(
                    "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    arrayOf<String>()
                ),
                CursorMapper(7)
            ) as List<*>
            database.setTransactionSuccessful()
            rows
        } finally {
            database.endTransaction()
        }
        // The uploader calls run after endTransaction, so they are outside the transaction.
        for (row in list) {
            (job.uploader as com.smaato.sdk.core.remoteconfig.publisher.b_2).C(row as TransportContextRow, 1, false)
        }
        return null
    }

    override fun a(view: View, index: Int) {
        (target as d9_2).a(view, index)
    }

    /**
     * The slot must be a u3_2 at runtime; the cast narrows it for InstreamResearch.a.
     */
    override fun a(slot: com.my.target.t_2, m: m_2) {
        (target as InstreamResearch).a(slot as u3_2, m)
    }

    /**
     * The value must be a y5_2, or the cast throws.
     */
    override fun a(value: Any) {
        (target as c8_2).a(value as y5_2)
    }

    /**
     * Kinds 0x12, 0x15 and 0x17 pick their own target type; any other kind casts target to e3_2.
     */
    override fun a(flag: Boolean) {
        when (kind) {
            0x12 -> (target as a3_2).a(flag)
            0x15 -> (target as bc_2).a(flag)
            0x17 -> (target as d8_2).a(flag)
            else -> (target as e3_2).a(flag)
        }
    }

    /**
     * Each call replaces the scope's value with a newly constructed q3_2.
     */
    override fun a(state: q3_2) {
        // The given value is not used; a fresh instance is set instead.
        (target as io.sentry.a1_2).q(q3_2())
    }
}
