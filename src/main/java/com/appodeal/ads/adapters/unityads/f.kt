// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.appodeal.ads.adapters.unityads

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import android.view.ViewGroup
import animation.AdAnimationEventInterceptor
import animation.AnimationState
import callbacks.DelegatingCallback
import com.appodeal.ads.Appodeal
import com.appodeal.ads.RestrictedData
import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.j6
import com.appodeal.ads.modules.common.internal.adtype.AdType
import com.appodeal.ads.w3_2
import com.chartboost.sdk.view.CBImpressionActivity
import com.moloco.sdk.Init
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.ortb.model.h0_2
import com.moloco.sdk.internal.publisher.f1
import com.moloco.sdk.internal.publisher.s_2
import com.moloco.sdk.internal.w_2
import com.moloco.sdk.publisher.createAdInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.m1_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.e0
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.o1_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.l_2
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData
import component.Startable
import creative.CreativeController
import creative.CreativeRunnable
import creative.CreativeTask
import dispatch.EventDispatcher
import display.AdUnit
import display.DisplayLogger
import display.ImpressionController
import display.ImpressionPresenter
import display.ImpressionRequest
import display.ImpressionState
import enums.EventTaskTypes
import errors.ImpressionError
import events.EventError
import events.EventTaskParams
import events.EventType
import events.LoadRequest
import filter.TagFilter
import impression.Impression
import io.bidmachine.e1
import io.bidmachine.z0_2
import java.io.File
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import logging.Logger
import options.RequestOptions
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import parser.ActionParser
import prefs.SharedPrefs
import sessions.SessionTask
import util.MainThread
import util.UrlOpener

/**
 * Coroutine body that holds three untyped slots (primary, payload, secondary) and a blockIndex.
 * The index picks which body invokeSuspend runs: 0 to 13, with 14 as the fallback. Each body casts
 * the slots to its own types, so the constructor call that builds an instance has to put each
 * value in the slot its block reads, or the cast throws ClassCastException when the block runs.
 * The superclass arity of 2 matches the (receiver, continuation) shape that launch expects.
 */
class f(
    var primary: Any?,
    val payload: Any?,
    val secondary: Any?,
    continuation: Continuation<Any?>?,
    val blockIndex: Int,
) : SuspendLambda(2, continuation), (Any?, Any?) -> Any? {

    /**
     * Puts blockIndex first with a String secondary; create uses it for blocks 2 and 7. It passes
     * the values straight through to the primary constructor.
     */
    constructor(
        blockIndex: Int,
        primary: Any?,
        payload: Any?,
        secondary: String?,
        continuation: Continuation<Any?>?,
    ) : this(primary, payload, secondary, continuation, blockIndex)

    /**
     * Used for block 11. The value string goes to payload and the name goes to secondary. Example:
     * f(controller, "player", null, "42") gives primary = controller, payload = "42", secondary =
     * "player", blockIndex = 11.
     */
    constructor(
        controller: CreativeController?,
        name: String?,
        continuation: Continuation<Any?>?,
        value: String?,
    ) : this(controller, value, name, continuation, 11)

    /**
     * Leaves primary null. Blocks 4 and 10 use this form, and create then fills primary with the
     * first argument passed to the lambda.
     */
    constructor(
        payload: Any?,
        secondary: Any?,
        continuation: Continuation<Any?>?,
        blockIndex: Int,
    ) : this(null, payload, secondary, continuation, blockIndex)

    /**
     * Builds block 9 with the parser in payload and the ObjectRef in secondary. primary stays null
     * until create stores the CoroutineScope receiver there.
     */
    constructor(
        parser: XmlPullParser?,
        continuation: Continuation<Any?>?,
        ref: Ref.ObjectRef<*>?,
    ) : this(null, parser, ref, continuation, 9)

    /**
     * Each create call copies the captured slots into a new instance of the same block, so one
     * template can be launched many times without sharing state. Every "as X?" cast is checked at
     * runtime, so a slot holding the wrong type fails here, before the body runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Generic types are erased, so this cast performs no runtime check.
        val continuation = completion as Continuation<Any?>
        // Only blocks 4, 9 and 10 keep the lambda's first argument (value), storing it in primary.
        // Any index outside 0 to 13 falls into the else branch and becomes a block-14 instance.
        return when (blockIndex) {
            0 -> f(
                primary as RestrictedData?,
                payload as Context?,
                secondary as String?,
                continuation,
                0,
            )

            1 -> f(
                primary as w3_2?,
                payload as AdType?,
                secondary as j6?,
                continuation,
                1,
            )

            2 -> f(
                2,
                primary as com.appodeal.ads.regulator.shared.b_2?,
                payload as SharedPreferences?,
                secondary as String?,
                continuation,
            )

            3 -> f(
                primary as com.smaato.sdk.core.remoteconfig.publisher.d_2?,
                payload as com.appodeal.ads.utils.session.a_2?,
                secondary as com.appodeal.ads.utils.session.b_2?,
                continuation,
                3,
            )

            4 -> f(
                payload as com.appodeal.consent.cache.e?,
                secondary as com.appodeal.consent.cache.c?,
                continuation,
                4,
            ).also { it.primary = value }

            5 -> f(
                primary as s_2?,
                payload as com.moloco.sdk.internal.publisher.y_2?,
                secondary as com.moloco.sdk.internal.ortb.model.f?,
                continuation,
                5,
            )

            6 -> f(
                primary as f1?,
                payload as w_2?,
                secondary as h0_2?,
                continuation,
                6,
            )

            7 -> f(
                7,
                primary as com.moloco.sdk.internal.services.h_2?,
                payload as String?,
                secondary as String?,
                continuation,
            )

            8 -> f(
                primary as com.moloco.sdk.internal.services.init.h_2?,
                payload as com.moloco.sdk.internal.services.init.a_2?,
                secondary as Init.SDKInitResponse?,
                continuation,
                8,
            )

            // Block 9 reads primary as a CoroutineScope. It must therefore be invoked with the
            // scope as its first argument, as launch does with its receiver.
            9 -> f(
                payload as XmlPullParser?,
                continuation,
                secondary as Ref.ObjectRef<*>?,
            ).also { it.primary = value }

            // Block 10 treats the value it receives as the render event that it switches on.
            10 -> f(
                payload as l_2?,
                secondary as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.t_2?,
                continuation,
                10,
            ).also { it.primary = value }

            // The arguments are reordered to fit the four-argument constructor, which swaps them
            // back, so payload and secondary keep their slots in the copy.
            11 -> f(
                primary as CreativeController?,
                secondary as String?,
                continuation,
                payload as String?,
            )

            12 -> f(
                primary as EventDispatcher?,
                payload as Array<Any?>?,
                secondary as EventType?,
                continuation,
                12,
            )

            13 -> f(
                primary as LoadRequest?,
                payload as z0_2?,
                secondary as io.sentry.cache.h_2?,
                continuation,
                13,
            )

            else -> f(
                primary as Impression?,
                payload as ImpressionController?,
                secondary as ImpressionRequest?,
                continuation,
                14,
            )
        }
    }

    /**
     * Starts a fresh copy with a successful Unit result, because no earlier suspension exists to
     * resume from. No block suspends, so the value returned here is the block's final result:
     * Unit, or for block 4 a JSONObject or null.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as f).invokeSuspend(Result.success(Unit))

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (blockIndex) {
            0 -> {
                // The version string may be null or empty. In that case the mediation metadata
                // write further down is skipped.
                val version = secondary as String?
                val context = payload as Context
                result.getOrThrow()
                val adRequestData = primary as RestrictedData
                // Each MetaData object is committed on its own. The GDPR key is written only when
                // the user is in GDPR scope, so out of scope nothing is set for it.
                if (adRequestData.isUserInGdprScope) {
                    val metaData = MetaData(context.applicationContext)
                    metaData.set("gdpr.consent", adRequestData.isUserHasConsent)
                    metaData.commit()
                }
                // CCPA scope writes the same consent flag under a different key. A user in both
                // scopes gets both keys with the same value.
                if (adRequestData.isUserInCcpaScope) {
                    val metaData = MetaData(context.applicationContext)
                    metaData.set("privacy.consent", adRequestData.isUserHasConsent)
                    metaData.commit()
                }
                val metaData = MetaData(context.applicationContext)
                // This key is written on every call, whatever the scope, and the flag is inverted.
                // Example: isUserAgeRestricted = true writes false, and false writes true.
                metaData.set("privacy.useroveragelimit", !adRequestData.isUserAgeRestricted)
                metaData.commit()
                // TextUtils.isEmpty is true for both null and "". Only a non-empty version string
                // leads to the mediation name being set, with the version taken from
                // Appodeal.getVersion().
                if (!TextUtils.isEmpty(version)) {
                    val mediationMetaData = MediationMetaData(context)
                    mediationMetaData.setName(version)
                    mediationMetaData.setVersion(Appodeal.getVersion())
                    mediationMetaData.commit()
                }
                return Unit
            }

            1 -> {
                result.getOrThrow()
                // When b is null the waterfall result is dropped and nothing is reported.
                val uCallbackController = (primary as w3_2).b
                if (uCallbackController != null) {
                    val displayName = (payload as AdType).displayName
                    val ad = secondary as j6
                    // The third argument is true when either ad.w or ad.x is set.
                    uCallbackController.onWaterfallFinish(displayName, ad.s, ad.w || ad.x)
                }
                return Unit
            }

            // Handles one changed preference key. Only four exact key strings are acted on; a null
            // key or any other key returns Unit without touching privacyCheck.
            2 -> {
                val preferences = payload as SharedPreferences
                val privacyCheck = primary as com.appodeal.ads.regulator.shared.b_2
                result.getOrThrow()
                val preferenceName = secondary as String?
                if (preferenceName != null) {
                    when (preferenceName) {
                        "IABTCF_TCString" -> {
                            // The first three keys call privacyCheck.b(preferences) before the
                            // value is read. The ApdPrivacyConsent key goes straight to the read.
                            privacyCheck.b(preferences)
                            // The value from b_2.a is assigned to privacyCheck.c inside the string
                            // template through also. The store therefore happens while the log
                            // message is built, and removing the log call would also remove the
                            // assignment.
                            logInternal(
                                "IABSharedPreference",
                                "updateTcfTcString: ${com.appodeal.ads.regulator.shared.b_2.a(
                                    privacyCheck,
                                    preferences,
                                    "IABTCF_TCString",
                                ).also { privacyCheck.c = it }}",
                            )
                        }

                        "IABConsent_ConsentString" -> {
                            // Same pattern as the TCString key, but the value read is kept in
                            // field d.
                            privacyCheck.b(preferences)
                            logInternal(
                                "IABSharedPreference",
                                "updateConsentString: ${com.appodeal.ads.regulator.shared.b_2.a(
                                    privacyCheck,
                                    preferences,
                                    "IABConsent_ConsentString",
                                ).also { privacyCheck.d = it }}",
                            )
                        }

                        "IABUSPrivacy_String" -> {
                            // Same pattern again; the value read for this key lands in field e.
                            privacyCheck.b(preferences)
                            logInternal(
                                "IABSharedPreference",
                                "updateUSPrivacyString: ${com.appodeal.ads.regulator.shared.b_2.a(
                                    privacyCheck,
                                    preferences,
                                    "IABUSPrivacy_String",
                                ).also { privacyCheck.e = it }}",
                            )
                        }

                        "IABTCF_ApdPrivacyConsent" -> {
                            // The value read is stored in field f. privacyCheck.b is not called on
                            // this path.
                            logInternal(
                                "IABSharedPreference",
                                "updateTcfApdPrivacyString: ${com.appodeal.ads.regulator.shared.b_2.a(
                                    privacyCheck,
                                    preferences,
                                    "IABTCF_ApdPrivacyConsent",
                                ).also { privacyCheck.f = it }}",
                            )
                        }
                    }
                }
                return Unit
            }

            3 -> {
                result.getOrThrow()
                // Reaches the store by unwrapping the DelegatingCallback target. A target that is
                // not an n_2 throws ClassCastException before anything is written.
                val updateWrapper = primary as com.smaato.sdk.core.remoteconfig.publisher.d_2
                val sessionStore =
                    (updateWrapper.b as DelegatingCallback).target as com.appodeal.ads.storage.n_2
                // This update runs synchronously, before the session task below is launched.
                sessionStore.a.d(payload as com.appodeal.ads.utils.session.a_2)
                val session = secondary as com.appodeal.ads.utils.session.b_2
                // Reads the same n_2 target again, so storage is the same object as
                // sessionStore.a.
                val storage =
                    ((updateWrapper.b as DelegatingCallback).target as com.appodeal.ads.storage.n_2).a
                (storage.b.value as CoroutineScope).launch(
                    block = SessionTask(storage, session, null, 7) as suspend CoroutineScope.() -> Unit,
                )
                return Unit
            }

            4 -> {
                // This is the only block whose result is not Unit. It returns the parsed
                // JSONObject, or null when nothing is stored or the stored text is not valid JSON.
                val type = secondary as com.appodeal.consent.cache.c
                result.getOrThrow()
                val consentPreferences = payload as com.appodeal.consent.cache.e
                Logger.log("[PrivacyPreferences] - getCmpConsent: ${consentPreferences.a}", null)
                val json: String? =
                    if (consentPreferences == com.appodeal.consent.cache.d_2.c) {
                        val encodedStackString: String? =
                            type.a.getString("stack_consent_data", null)
                        if (encodedStackString != null) {
                            // A malformed value throws here, because only the JSONObject parse
                            // below is wrapped.
                            String(Base64.decode(encodedStackString.toByteArray(), Base64.DEFAULT))
                        } else {
                            null
                        }
                    } else {
                        type.a.getString(consentPreferences.a, null)
                    }
                // A missing preference gives null without attempting to parse.
                if (json == null) return null
                // runCatching turns invalid JSON into null instead of throwing. Example: "{" gives
                // null, and "{}" gives an empty JSONObject.
                return runCatching { JSONObject(json) }.getOrNull()
            }

            5 -> {
                result.getOrThrow()
                // Block 5 builds the ad info and forwards it to the y_2 listener.
                val molocoAdShowListener = primary as s_2
                // j is set before the listener call, so it is already true while listener.c runs.
                molocoAdShowListener.j = true
                val listener = payload as com.moloco.sdk.internal.publisher.y_2
                val adUnitId = molocoAdShowListener.c_3
                val price = (secondary as com.moloco.sdk.internal.ortb.model.f).b
                // The ad info is built from the listener's c_3 unit id and the price taken from
                // field b of the bid model.
                val adInfo = createAdInfo(adUnitId, price)
                val displayData =
                    s_2.a(
                        molocoAdShowListener,
                        molocoAdShowListener.l,
                    )
                // adId is null when s_2.a finds no display data, and listener.c is still called
                // with it.
                val adId = displayData?.d?.d
                listener.c(adInfo, adId)
                return Unit
            }

            6 -> {
                result.getOrThrow()
                // Block 6 forwards the ad and h0_2 to the load listener through the y_2 method a.
                // The listener must therefore be a y_2 at runtime, even though it is declared as
                // f1.
                val adLoadListener = primary as f1
                val ad = payload as w_2
                val listener = secondary as h0_2
                (adLoadListener as com.moloco.sdk.internal.publisher.y_2).a(ad, listener)
                return Unit
            }

            7 -> {
                // The argument order matters: the source object from the h_2 wrapper, then
                // payload, then secondary, exactly as captured by create for block 7.
                val source = (primary as com.moloco.sdk.internal.services.h_2).a
                val rawEvent = payload as String?
                result.getOrThrow()
                SharedPrefs.putString(source, rawEvent, secondary as String?)
                return Unit
            }

            8 -> {
                // Block 8 stores the init response, Base64-encoded, in preferences under the key
                // from initCacheParams.a(). Each outcome is tagged on both the timer object and a
                // separate event under the name "SDKInitCacheWrite".
                val initCacheParams = payload as com.moloco.sdk.internal.services.init.a_2
                result.getOrThrow()
                val initCache = primary as com.moloco.sdk.internal.services.init.h_2
                // The timer object is created before the try, so the success, failure and
                // exception paths can all tag it and pass it to acm.c.b.
                val timer = com.moloco.sdk.acm.c.c("SDKInitCacheWrite")
                try {
                    MolocoLogger.info(
                        "InitCacheImpl",
                        "Updating cache for mediation: ${initCacheParams.b}",
                    )
                    // Base64.DEFAULT wraps the output with line breaks; block 4 decodes with the
                    // same flag.
                    val encodedData: String? =
                        Base64.encodeToString((secondary as Init.SDKInitResponse).toByteArray(), Base64.DEFAULT)
                    // An empty init response encodes to "", and that is counted as an encoding
                    // failure just like null.
                    val failedEncoding =
                        encodedData == null || encodedData.length == 0
                    if (failedEncoding) {
                        MolocoLogger.warn(
                            "InitCacheImpl",
                            "Failed to encode SDKInitResponse for mediation: ${initCacheParams.b}",
                        )
                    }
                    // Because of the && short-circuit, the commit is never attempted after an
                    // encoding failure. commit writes synchronously and returns false when the
                    // write fails.
                    val success =
                        !failedEncoding &&
                            initCache.a
                                .edit()
                                .putString(initCacheParams.a(), encodedData)
                                .commit()

                    if (success) {
                        MolocoLogger.info(
                            "InitCacheImpl",
                            "Successfully updated cache for mediation: ${initCacheParams.b}",
                        )
                        timer.a("Result", "success")
                        com.moloco.sdk.acm.c.b(timer)
                        val event =
                            com.moloco.sdk.acm.e("SDKInitCacheWrite")
                        event.a("Result", "success")
                        com.moloco.sdk.acm.c.a(event)
                    } else {
                        // Reaching this branch means success is false, so the failure comes either
                        // from encoding or from commit() returning false. Example: encoding
                        // succeeded but commit returned false gives "commit_failure".
                        val reason =
                            if (!failedEncoding) {
                                "commit_failure"
                            } else {
                                "encoding_failure"
                            }
                        MolocoLogger.warn(
                            "InitCacheImpl",
                            "Failed to update cache for mediation: ${initCacheParams.b} with error: $reason",
                        )
                        timer.a("Result", "failure")
                        timer.a("Reason", reason)
                        com.moloco.sdk.acm.c.b(timer)
                        val event =
                            com.moloco.sdk.acm.e("SDKInitCacheWrite")
                        event.a("Result", "failure")
                        event.a("Reason", reason)
                        com.moloco.sdk.acm.c.a(event)
                    }
                } catch (e: Exception) {
                    // The secondary cast also sits inside the try. A wrong slot type is therefore
                    // logged with Reason "ClassCastException" (the exception's simple class name)
                    // instead of escaping. Only Exception is caught here, not every Throwable.
                    MolocoLogger.warn(
                        "InitCacheImpl",
                        "Failed to update cache for mediation: ${initCacheParams.b} with exception",
                        e,
                    )
                    timer.a("Result", "failure")
                    timer.a("Reason", e.javaClass.simpleName)
                    com.moloco.sdk.acm.c.b(timer)
                    val event =
                        com.moloco.sdk.acm.e("SDKInitCacheWrite")
                    event.a("Result", "failure")
                    event.a("Reason", e.javaClass.simpleName)
                    com.moloco.sdk.acm.c.a(event)
                }
                return Unit
            }

            9 -> {
                result.getOrThrow()
                (primary as CoroutineScope).ensureActive()
                val targetParser = payload as XmlPullParser
                // When m1_2.k reports true, the parser first moves to the next tag, and the checks
                // below apply to that position.
                if (m1_2.k(targetParser)) {
                    targetParser.nextTag()
                }
                // If m1_2.d holds, the block returns without reading anything. If neither d nor n
                // holds, the call is rejected with XmlPullParserException.
                if (!m1_2.d(targetParser)) {
                    if (!m1_2.n(targetParser)) {
                        throw XmlPullParserException("iterateCurrentTagEvents call is allowed only for START_TAG event")
                    }
                    // The loop ends once depth drops below the starting tag's depth, because an
                    // END_TAG has the same depth as its START_TAG. Example: for <A> text <B/></A>
                    // with A at depth 1, the text is at offset 0, B's tags are at offset 1, A's
                    // end is at offset 0, and the event after it at depth 0 ends the loop.
                    val initialDepth: Int = targetParser.depth
                    while (targetParser.depth >= initialDepth) {
                        when (targetParser.depth - initialDepth) {
                            0 -> {
                                if (!m1_2.n(targetParser)) {
                                    // Non-blank text directly inside the element is trimmed and
                                    // stored in the ObjectRef, and a later text event overwrites
                                    // an earlier one. Example: " 30 " is stored as "30".
                                    if (m1_2.p(targetParser) && !targetParser.text.isNullOrBlank()) {
                                        (secondary as Ref.ObjectRef<Any?>).element =
                                            targetParser.text.trim()
                                    } else if (m1_2.h(targetParser)) {
                                        // This returns without calling next(), so the parser stays
                                        // on the event where m1_2.h held.
                                        return Unit
                                    }
                                }
                            }

                            // Direct children (offset 1) only get the m1_2.n call. Events nested
                            // deeper fall through both cases and are simply skipped.
                            1 -> {
                                m1_2.n(targetParser)
                            }
                        }
                        // The parser advances on every pass. Without this, the loop would never
                        // reach the closing tag.
                        targetParser.next()
                    }
                }
                return Unit
            }

            10 -> {
                // The render event comes from primary, which create filled with the lambda's first
                // argument. Event types outside the four checked below do nothing.
                val companionRenderer = payload as l_2
                val vastCompanion = companionRenderer.c_3
                result.getOrThrow()
                val renderEvent =
                    primary as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.e
                // For a d_2 event, the companion's tracking URLs are sent through y_2.g when both
                // the companion and its list exist. The b_2 wrapper around renderEvent.a is
                // forwarded either way.
                if (renderEvent is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.d_2) {
                    if (vastCompanion != null) {
                        val list = vastCompanion.trackingUrls as List<*>?
                        if (list != null) {
                            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.y_2.g(
                                vastCompanion.tracker as o1_2,
                                list,
                                e0.Companion,
                                12,
                            )
                        }
                    }
                    companionRenderer.d(
                        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2(
                            renderEvent.a,
                        ),
                    )
                } else if (renderEvent is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.a_2) {
                    // An a_2 event forwards the shared a_2.a value without touching the companion.
                    companionRenderer.d(
                        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.a_2.a,
                    )
                } else if (renderEvent is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.c) {
                    // The companion is completed before a_2.b is forwarded. With a null companion
                    // only the forward happens.
                    vastCompanion?.complete()
                    companionRenderer.d(
                        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.a_2.b,
                    )
                } else if (renderEvent is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.b_2) {
                    // A b_2 event only destroys t_2.a, taken from secondary. Nothing is forwarded
                    // to companionRenderer.d.
                    val renderEventArgs =
                        secondary as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.t_2
                    renderEventArgs.a.destroy()
                }
                return Unit
            }

            11 -> {
                result.getOrThrow()
                val controller = primary as CreativeController
                val componentName = secondary as String?
                val component = controller.findComponent(componentName)
                if (component == null) {
                    CreativeController.reportMissing(controller, "start", componentName)
                } else if (Startable::class.java.isInstance(component)) {
                    // Posting to the main thread means the start happens later, outside this
                    // coroutine. The value string from payload travels with it in mode 2.
                    MainThread.post(CreativeRunnable(2, component, payload as String?))
                } else {
                    CreativeController.reportTypeMismatch(
                        controller,
                        "start",
                        componentName,
                        "Startable",
                    )
                }
                return Unit
            }

            12 -> {
                return dispatchEvent(result)
            }

            13 -> {
                val sink = secondary as io.sentry.cache.h_2
                val loader = payload as z0_2
                result.getOrThrow()
                // The prebuilt EventError "Uri is null" is passed along with the uri, a fresh
                // RequestOptions and the sink.
                loader.o((primary as LoadRequest).uri, RequestOptions(), sink, EventError("Uri is null"))
                return Unit
            }

            else -> {
                result.getOrThrow()
                // With no pending impression, the request fails with PENDING_IMPRESSION_ERROR and
                // nothing else runs.
                val impression = primary as Impression?
                if (impression != null) {
                    val ad = impression.adUnit as AdUnit
                    // The state becomes LOADING before the storage and template checks, so it
                    // stays LOADING when one of them fails.
                    impression.state = ImpressionState.LOADING
                    val content = ad.content
                    // A null base directory ends the load with ERROR_LOADING_WEB_VIEW.
                    val externalResourceDir = content.storage.paths.baseDir as File?
                    val error: ImpressionError?
                    if (externalResourceDir == null) {
                        DisplayLogger.error(
                            "External Storage path is unavailable or media not mounted",
                            null,
                        )
                        error = ImpressionError.ERROR_LOADING_WEB_VIEW
                    } else {
                        content.baseUrl = "file://${externalResourceDir.absolutePath}/"
                        val template = content.template
                        // Only an empty string fails here. A null template passes this check.
                        // Example: "" gives ERROR_DISPLAYING_VIEW, and null gives no error.
                        if (template != null && template.length == 0) {
                            DisplayLogger.error(
                                "Empty template being passed in the response",
                                null,
                            )
                            error = ImpressionError.ERROR_DISPLAYING_VIEW
                        } else {
                            error = null
                        }
                    }
                    if (error == null) {
                        // From here on the controller's currentImpression is shown, which need not
                        // be impression.
                        val impressionController = (impression.presenter as ImpressionPresenter).controller
                        // The controller's currentImpression is the one marked LOADED and
                        // displayed. If it is null, only an error is logged.
                        val current = impressionController.currentImpression
                        if (current != null) {
                            current.state = ImpressionState.LOADED
                            // The settings pick between attaching to a host view and starting
                            // CBImpressionActivity.
                            if ((current.adUnit as AdUnit).settings.displayOnHost) {
                                val hostView: ViewGroup? = (current.presenter as ImpressionPresenter).hostView()
                                val presenter = current.presenter as ImpressionPresenter
                                val viewContent = presenter.content
                                try {
                                    if (hostView == null) {
                                        DisplayLogger.error("Cannot display on host because it is null!", null)
                                        presenter.onError(ImpressionError.ERROR_DISPLAYING_VIEW)
                                    } else {
                                        // A view is created only when presenter.content has none
                                        // yet, so an existing view is reused. A host view without
                                        // a context gives ERROR_CREATING_VIEW.
                                        val viewError: ImpressionError? =
                                            if (viewContent.view == null) {
                                                if (hostView.context == null) {
                                                    ImpressionError.ERROR_CREATING_VIEW
                                                } else {
                                                    viewContent.view = viewContent.createView(hostView.context)
                                                    null
                                                }
                                            } else {
                                                null
                                            }
                                        if (viewError != null) {
                                            DisplayLogger.error(
                                                "displayOnHostView tryCreatingViewOnHostView error $viewError",
                                                null,
                                            )
                                            presenter.onError(viewError)
                                        } else {
                                            val view = viewContent.view
                                            // attach is called only when a view exists after the
                                            // creation step.
                                            if (view != null) {
                                                presenter.attach(hostView, view)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Any exception from creating or attaching the view, not only
                                    // creation, is reported as ERROR_CREATING_VIEW.
                                    DisplayLogger.error("displayOnHostView e", e)
                                    presenter.onError(ImpressionError.ERROR_CREATING_VIEW)
                                }
                            } else {
                                val launcher = impressionController.launcher
                                // A WeakReference keeps the launcher from holding the controller
                                // strongly. The catch below reads it back, and finds nothing once
                                // the controller is gone.
                                launcher.controllerRef = WeakReference(impressionController)
                                try {
                                    val ctx: Context = launcher.environment.context
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the
                                    // launcher's context is not an Activity.
                                    val intent =
                                        Intent(ctx, CBImpressionActivity::class.java)
                                            .putExtra("isChartboost", true)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    try {
                                        ctx.startActivity(intent)
                                    } catch (e: Exception) {
                                        DisplayLogger.error("Cannot start the activity", e)
                                        // The rethrow makes the outer catch log the manifest hint
                                        // and report ACTIVITY_MISSING_IN_MANIFEST, in addition to
                                        // this log.
                                        throw e
                                    }
                                } catch (e: Exception) {
                                    DisplayLogger.error(
                                        "Please add CBImpressionActivity in AndroidManifest.xml following README.md instructions",
                                        e,
                                    )
                                    // The error goes to whichever impression is current when the
                                    // failure happens. If the reference was cleared or nothing is
                                    // current, it is not reported.
                                    val activityError = ImpressionError.ACTIVITY_MISSING_IN_MANIFEST
                                    val controller = launcher.controllerRef?.get() as ImpressionController?
                                    val pending = controller?.currentImpression
                                    if (pending != null) {
                                        (pending.presenter as ImpressionPresenter).onError(activityError)
                                    }
                                }
                            }
                        } else {
                            DisplayLogger.error(
                                "Cannot display missing impression onImpressionReadyToBeDisplayed",
                                null,
                            )
                        }
                    } else {
                        val impressionCallback = impression.presenter as ImpressionPresenter
                        // When errorDelegated is set, the owner's controller is dismissed instead
                        // of calling onError.
                        if (impressionCallback.errorDelegated) {
                            ad.owner.controller.dismiss()
                        } else {
                            impressionCallback.onError(error)
                        }
                    }
                } else {
                    val controller = payload as ImpressionController
                    val request = secondary as ImpressionRequest
                    // The controller and request come from payload and secondary, which only this
                    // null-impression path reads.
                    controller.fail(request, ImpressionError.PENDING_IMPRESSION_ERROR)
                }
                return Unit
            }
        }
    }

    // Runs the tasks registered for the event unless a running ad animation intercepts it.
    @Suppress("UNCHECKED_CAST")
    private fun dispatchEvent(result: Result<Any?>): Any? {
        result.getOrThrow()
        val dispatcher = primary as EventDispatcher
        val interceptor = dispatcher.interceptor as AdAnimationEventInterceptor
        val params = payload as Array<Any?>
        // The event type is prepended, so eventArgs[0] is always the type and eventArgs[1] is the
        // first parameter. Example: params [5] gives [type, 5] and viewId 5. Empty params give
        // viewId null, and the event is not intercepted.
        val eventArgs = params.toMutableList()
        val eventType = secondary as EventType
        eventArgs.add(0, eventType)
        val animationConfig = interceptor.config
        val firstArg = eventArgs.getOrNull(0)
        val viewId = if (firstArg is EventType) eventArgs.getOrNull(1) else null
        val intercepted: Boolean
        // Interception is considered only for types listed in INTERCEPTED_EVENTS and only when the
        // first parameter is an Int.
        if (firstArg is EventType &&
            viewId is Int &&
            AdAnimationEventInterceptor.INTERCEPTED_EVENTS.contains(firstArg)
        ) {
            // A current view id of -1 is treated as no current view.
            val currentViewId = (interceptor.currentViewId.invoke() as Int?)?.takeIf { it != -1 }
            val currentAnimating =
                if (currentViewId != null) {
                    val state = (animationConfig.e_3 as Map<*, *>)[currentViewId] as AnimationState?
                    state != null && state.running.get()
                } else {
                    false
                }
            val targetState = (animationConfig.e_3 as Map<*, *>)[viewId] as AnimationState?
            val targetAnimating = targetState != null && targetState.running.get()
            // The event is held back if either the current view or the target view has a running
            // animation. The decision is logged.
            intercepted = currentAnimating || targetAnimating
            e1.f(
                "AdAnimationEventInterceptor",
                "Intercept result=$intercepted; eventType=$firstArg; viewId=$viewId",
                false,
            )
        } else {
            intercepted = false
        }
        if (!intercepted) {
            // A missing or empty task list for this event type means nothing runs.
            val tasks =
                ((dispatcher.tasksByEvent as Map<*, *>)[eventType] as List<*>?)?.takeIf { it.isNotEmpty() }
            if (tasks != null) {
                val runnableTasks = ArrayList<EventTaskParams>()
                for (item in tasks) {
                    val task = item as EventTaskParams
                    val tagStore = dispatcher.tagStore as io.sentry.cache.h_2
                    val tags = task.tags
                    // A task with no tags always runs. A tagged task runs only if at least one
                    // tag, by its toString, matches the filter, checked while holding the filter's
                    // lock. Example: tags [a, b] where the filter matches b means the task runs.
                    val blocked =
                        if (tags.isEmpty()) {
                            false
                        } else {
                            val tagNames = tags.map { it.toString() }
                            val tagFilter = tagStore.c_3 as TagFilter
                            synchronized(tagFilter.lock) {
                                !(tagNames.isEmpty() || tagNames.any { tagFilter.matches(it) })
                            }
                        }
                    if (!blocked) {
                        runnableTasks.add(task)
                    }
                }
                // All tasks are filtered before any of them runs, so a task that changes the
                // filter cannot affect which tasks from this event run.
                for (task in runnableTasks) {
                    // actions is the handler's c_3, also a b_2. Its d must be a CreativeController
                    // and its c_3 a Context for the cases that use them.
                    val handler = dispatcher.handler as com.appodeal.consent.ump.b_2
                    val actions = handler.c_3 as com.appodeal.consent.ump.b_2
                    // Each task gets a shallow copy of params, so one handler changing the array
                    // cannot change the next task's arguments.
                    val taskArgs = params.copyOf()
                    val type = task.type
                    val target = task.target
                    val value = task.value
                    // Each task has its own try. A Throwable from one task is passed to e1.m, and
                    // the remaining tasks still run.
                    try {
                        // The ordinal selects the action. Ordinals above 17 fall into the empty
                        // else and do nothing.
                        when (EventTaskTypes.ordinal(type)) {
                            0 -> handler.w(eventType, type, value)

                            1 -> {
                                val valueText = value?.toString()
                                val url =
                                    if (TextUtils.isEmpty(valueText) && taskArgs.isNotEmpty()) {
                                        taskArgs[0]?.toString()
                                    } else {
                                        valueText
                                    }
                                if (url == null || url.isBlank()) {
                                    com.appodeal.consent.ump.b_2.l(eventType, type, "open url")
                                } else {
                                    handler.s(eventType, type, "%s", url)
                                    val controller = actions.d as CreativeController
                                    controller.listener?.onOpenUrl()
                                    // The controller's listener is told before the opener runs.
                                    // The opener gets the host Context and a DelegatingCallback in
                                    // mode 15.
                                    UrlOpener.open(
                                        actions.c_3 as Context,
                                        url,
                                        DelegatingCallback(controller, 15),
                                    )
                                }
                            }

                            2 -> handler.k(eventType, type, value, *taskArgs)

                            3 -> handler.v(eventType, type)

                            4 -> handler.i(eventType, type)

                            5 -> handler.x(eventType, type, target, *taskArgs)

                            6 -> handler.H(eventType, type, target, *taskArgs)

                            7 -> {
                                handler.s(eventType, type, "target - %s", target)
                                val controller = actions.d as CreativeController
                                val host = controller.host
                                // Starts CreativeTask mode 0 on the host scope with the provider's
                                // dispatcher. The launch returns at once and does not wait.
                                host.scope().launch(
                                    host.dispatcherProvider.get(),
                                    block = CreativeTask(controller, target, null, 0)
                                        as suspend CoroutineScope.() -> Unit,
                                )
                            }

                            8 -> handler.F(eventType, type, target, *taskArgs)

                            9 -> handler.p(eventType, type, target, *taskArgs)

                            10 -> handler.E(eventType, type, target, *taskArgs)

                            11 -> handler.n(eventType, type, target, value)

                            12 -> {
                                // A null value skips this task entirely, including the log.
                                // Otherwise this class's block 11 runs with the target as the name
                                // and the value text as payload.
                                if (value != null) {
                                    val valueText = value.toString()
                                    handler.s(eventType, type, "target - %s, value - %s", target, valueText)
                                    val controller = actions.d as CreativeController
                                    val host = controller.host
                                    host.scope().launch(
                                        host.dispatcherProvider.get(),
                                        block = f(controller, target, null, valueText)
                                            as suspend CoroutineScope.() -> Unit,
                                    )
                                }
                            }

                            13 -> handler.o(eventType, type, target, value, *taskArgs)

                            14 -> {
                                handler.s(eventType, type, "target - %s", target)
                                val controller = actions.d as CreativeController
                                val host = controller.host
                                // Same launch as ordinal 7, but CreativeTask mode 2.
                                host.scope().launch(
                                    host.dispatcherProvider.get(),
                                    block = CreativeTask(controller, target, null, 2)
                                        as suspend CoroutineScope.() -> Unit,
                                )
                            }

                            15 -> {
                                handler.s(eventType, type, "target - %s", target)
                                val controller = actions.d as CreativeController
                                val host = controller.host
                                // Same launch again, with CreativeTask mode 1.
                                host.scope().launch(
                                    host.dispatcherProvider.get(),
                                    block = CreativeTask(controller, target, null, 1)
                                        as suspend CoroutineScope.() -> Unit,
                                )
                            }

                            16 -> {
                                val valueText = value?.toString()
                                // A null, blank or unparseable value is reported through b_2.l
                                // with "value". Only a parsed action reaches the listener.
                                if (valueText != null && !valueText.isBlank()) {
                                    val action = ActionParser.parse(valueText)
                                    if (action == null) {
                                        com.appodeal.consent.ump.b_2.l(eventType, type, "value")
                                    } else {
                                        handler.s(eventType, type, "%s", valueText)
                                        (actions.d as CreativeController).listener?.onAction(action)
                                    }
                                } else {
                                    com.appodeal.consent.ump.b_2.l(eventType, type, "value")
                                }
                            }

                            17 -> handler.r(eventType, type, value)

                            else -> {}
                        }
                    } catch (e: Throwable) {
                        e1.m(e)
                    }
                }
            }
        }
        // The result is always Unit, whether the event was intercepted, had no tasks, or ran them.
        return Unit
    }
}
