/*
 * Adapts a dozen unrelated callback interfaces onto one wrapped object, `target`. Each method
 * casts `target` to the type it needs, so a method only works on an instance built around that
 * type. An integer `type` tag chooses the branch in the few methods that serve more than one role:
 * `dispatch`, `onAdLoaded` and `reset`. Secondary constructors either build or acquire the target
 * and fix the matching tag. The roles cover menu hover scheduling, font provider queries, WebView
 * boundary wrapping, scheduling configuration, MP4-embedded WebVTT parsing, web message
 * conversion, reflective window-layout listeners, settings parsing, ad caching and crash report
 * sending.
 */
package app.delegate

import android.app.Activity
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentMenuProvider
import app.adload.AdRequest
import app.adload.LoadCallback
import app.ads.AdEvents
import app.ads.primary.PrimaryAd
import app.ads.secondary.SecondaryAd
import app.ads.tertiary.TertiaryAd
import app.adstore.AdCache
import app.analytics.EventConnectorImpl
import app.audio.AudioApi29
import app.audio.AudioApi32
import app.audio.AudioSettings
import app.base.TextCharsets
import app.bridge.BoundaryCast
import app.captions.CaptionParser
import app.captions.LegacyCaptions
import app.captions.OutputOptions
import app.captions.TimedCues
import app.channel.EventOutlet
import app.channel.EventStreamHandler
import app.common.Checks
import app.core.EntryReader
import app.core.IndexedEntry
import app.core.LoadContext
import app.crash.CrashController
import app.events.EventLogger
import app.inject.ConfigFactory
import app.loop.LoopHandle
import app.media.ByteReader
import app.media.Platform
import app.media.ResultConsumer
import app.parsing.ParserSupport
import app.port.MessagePort
import app.provide.ValueProvider
import app.provider.ProviderQuery
import app.render.RenderHandle
import app.scheduling.JobFlag
import app.scheduling.SchedulingConfig
import app.settings.AppSettings
import app.settings.SettingsTransform
import app.shared.SharedCallback
import app.shared.SharedDelegate
import app.support.SupportDelegate
import app.tasks.TaskContext
import app.text.CueDraft
import app.text.TextCue
import app.time.TimeSource
import app.transport.SendPriority
import app.view.InsetsBuilderApi29
import app.view.InsetsBuilderApi30
import app.view.InsetsBuilderBase
import app.web.MessageListener
import app.web.WebMessageData
import app.webkit.PeerFactory
import app.webkit.ProviderFactory
import app.webkit.ReplyProxy
import app.webkit.WebkitFeature
import app.webvtt.CueBuilder
import app.webvtt.CueParser
import app.widget.ItemHoverListener
import app.widget.ValueBuilder
import app.window.ConsumerHandler
import app.window.Subscription
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import kotlin.jvm.internal.ClassReference
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.json.JSONException
import org.json.JSONObject

/**
 * `target` is the delegate object that each interface method casts to its own expected type, and a
 * wrong cast throws ClassCastException. `type` is mutable, and only `dispatch`, `onAdLoaded` and
 * `reset` read it.
 */
class DelegateAdapter(
    @JvmField val target: Any?,
    @JvmField var type: Int
) : ItemHoverListener, MenuCallback, ProviderQuery, EntryReader, CaptionParser, WebMessageListenerBoundaryInterface,
    ProviderFactory, ConfigFactory, EventLogger, SuccessContinuation<Any?, Any?>, EventStreamHandler, LoadCallback {

    /**
     * Tag 16 pairs with a class loader target, which `consumerClass` and
     * `registerWindowLayoutListener` cast `target` to.
     */
    constructor(loader: ClassLoader) : this(loader, 16)

    /**
     * The tag argument is ignored: this delegates to the one-argument constructor, so `type` ends
     * up as 8.
     */
    constructor(attributes: AudioSettings, tag: Int) : this(attributes)

    /**
     * Converts the settings to platform AudioAttributes before storing them, so `target` holds the
     * built attributes rather than the settings object.
     */
    constructor(attributes: AudioSettings) : this(buildPlatformAttributes(attributes), 8)

    /**
     * The acquired client can be null when no provider matches the uri. `query` and `close` accept
     * a null target, and `close` must be called to release the client.
     */
    constructor(context: Context, uri: Uri) : this(context.contentResolver.acquireUnstableContentProviderClient(uri), 4)

    constructor(handle: RenderHandle) : this(handle, 10)

    constructor(handle: LoopHandle) : this(handle, 9)

    /**
     * The target comes from `createTarget`: tag 11 gives a SparseArray, tag 13 a ByteReader, tags
     * 18 and 23 null, and any other tag an SDK-dependent insets builder.
     */
    constructor(type: Int) : this(createTarget(type), type)

    /**
     * Cancels every pending hover callback first, then schedules a switch to the entry after the
     * hovered menu. Example: with entries [A, B, C], hovering B finds index 1, so `next` is C;
     * hovering C gives a null `next`. If the menu is not found, the method returns having only
     * cleared the callbacks.
     */
    override fun onItemHoverEnter(menu: MenuModel?, item: MenuEntry?) {
        val popup = target as CascadingPopup
        popup.handler.removeCallbacksAndMessages(null)
        val size = popup.entries.size
        var index = 0
        // Linear search for the entry whose menu is the hovered one, compared by identity; index
        // becomes -1 when none matches.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === popup.entries[index].menu) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        // Steps past the found entry. The bounds check below turns "hovered the last entry" into a
        // null `next` instead of an out-of-range read.
        index++
        val next: PopupEntry? = if (index < popup.entries.size) popup.entries[index] else null
        val runnable = HoverRunnable(this, next, item, menu, 0)
        // Delay the switch and tag it with the hovered menu so a hover exit can cancel it
        val uptime = SystemClock.uptimeMillis() + 200L
        // The menu is the token that `clear` later passes to `removeCallbacksAndMessages`. A hover
        // exit therefore removes only this menu's pending runnable.
        popup.handler.postAtTime(runnable, menu, uptime)
    }

    /**
     * Returns null both when no client was acquired and when the remote call throws
     * RemoteException, so callers must treat null as "no result". The selection is fixed, and
     * `selectionArgs` fills its single placeholder.
     */
    override fun query(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        val client = target as ContentProviderClient? ?: return null
        return try {
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    /**
     * Reads the list straight from the wrapped provider factory; unlike `getSupportedFeatures`
     * below, nothing here is hard-coded.
     */
    override fun getWebViewFeatures(): Array<String> {
        return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    override fun close() {
        val client = target as ContentProviderClient?
        if (client != null) {
            client.release()
        }
    }

    /**
     * The factory returns a raw handler, which `BoundaryCast` wraps into the typed boundary
     * interface before it is handed back.
     */
    override fun createWebView(webView: WebView?): WebViewProviderBoundaryInterface {
        return BoundaryCast.cast(
            WebViewProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).createWebView(webView)
        ) as WebViewProviderBoundaryInterface
    }

    /**
     * Removes only callbacks posted with this menu as token, so hover runnables for other menus
     * stay scheduled.
     */
    override fun clear(menu: MenuModel?, item: MenuItem?) {
        (target as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    /**
     * Forwards the bundle unchanged under fixed origin and event-name strings.
     */
    override fun logAnalyticsEvent(bundle: Bundle?) {
        (target as EventConnectorImpl).logEvent("clx", "_ae", bundle)
    }

    /**
     * Reads from the argument and never touches `target`, so it works whatever this instance
     * wraps; `isEnabled` below works the same way.
     */
    override fun getIndex(o: Any?): Int {
        return (o as IndexedEntry).index
    }

    /**
     * Passes this adapter together with the byte range to `ParserSupport.toLegacy`, which produces
     * the LegacyCaptions result.
     */
    override fun decodeSample(offset: Int, data: ByteArray, length: Int): LegacyCaptions {
        return ParserSupport.toLegacy(this, data, offset, length)
    }

    /**
     * Builds one configuration per send priority, each with its own `delta` and the same
     * `maxAllowedDelay`. The clock comes from the wrapped provider. A null clock is only detected
     * after all three builders have run, and it throws NullPointerException.
     */
    override fun get(): Any {
        val clock = (target as ValueProvider).get() as TimeSource?
        val configs = HashMap<Any?, Any?>()

        val defaultBuilder = ValueBuilder(20)
        defaultBuilder.flags = Collections.emptySet()
        defaultBuilder.delta = 30000L
        defaultBuilder.maxAllowedDelay = 86400000L
        configs[SendPriority.DEFAULT] = defaultBuilder.build()

        val highestBuilder = ValueBuilder(20)
        highestBuilder.flags = Collections.emptySet()
        highestBuilder.delta = 1000L
        highestBuilder.maxAllowedDelay = 86400000L
        configs[SendPriority.HIGHEST] = highestBuilder.build()

        val veryLowBuilder = ValueBuilder(20)
        // Very-low-priority work is tagged DEVICE_IDLE.
        veryLowBuilder.flags = Collections.unmodifiableSet(HashSet(Arrays.asList(JobFlag.DEVICE_IDLE)))
        veryLowBuilder.delta = 86400000L
        veryLowBuilder.maxAllowedDelay = 86400000L
        configs[SendPriority.VERY_LOW] = veryLowBuilder.build()

        if (clock == null) {
            throw NullPointerException("missing required property: clock")
        }
        // Compares the number of configured keys with the enum's size. Adding a SendPriority value
        // without a matching entry above therefore makes every call throw IllegalStateException.
        if (configs.keys.size < SendPriority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        return SchedulingConfig(clock, configs)
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return BoundaryCast.cast(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).statics
        ) as StaticsBoundaryInterface
    }

    /**
     * A fixed list that does not depend on `target`.
     */
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return BoundaryCast.cast(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter
        ) as WebkitToCompatConverterBoundaryInterface
    }

    /**
     * Walks top-level boxes in `data[offset, offset + length)`; each box starts with an 8-byte
     * header holding a size, then a type. Only 'vttc' boxes produce cues, and every other box type
     * is skipped by its size. All cues go out in one TimedCues call, including the case where no
     * cues were found.
     */
    override fun parse(data: ByteArray, offset: Int, length: Int, options: OutputOptions?, output: ResultConsumer) {
        val reader = target as ByteReader
        // The reader's limit is set to `offset + length`, so `bytesLeft` stops the loop at the end
        // of this sample rather than at the end of the array.
        reader.reset(offset + length, data)
        reader.setPosition(offset)
        val cues = ArrayList<TextCue>()
        while (reader.bytesLeft() > 0) {
            Checks.verify(reader.bytesLeft() >= 8, "Incomplete Mp4Webvtt Top Level box header found.")
            var boxSize = reader.readInt()
            // 'vttc' box
            if (reader.readInt() == 1987343459) {
                // The size counts its own 8-byte header. The remainder is the total length of the
                // child boxes, which the inner loop consumes until it reaches zero.
                boxSize -= 8
                var text: CharSequence? = null
                var draft: CueDraft? = null
                while (boxSize > 0) {
                    Checks.verify(boxSize >= 8, "Incomplete vtt cue box header found.")
                    val childSize = reader.readInt()
                    val childType = reader.readInt()
                    boxSize -= 8
                    // Example: a child header with size 20 leaves a 12-byte payload, and `boxSize`
                    // drops by 8 + 12 = 20 for that child.
                    val payloadLength = childSize - 8
                    // Every child's payload is decoded as UTF-8 and skipped before its type is
                    // checked. Children of unknown type are therefore consumed and discarded
                    // without breaking alignment.
                    val payload = String(reader.data, reader.position, payloadLength, TextCharsets.utf8)
                    reader.skipBytes(payloadLength)
                    boxSize -= payloadLength
                    // 'sttg' box: cue settings
                    if (childType == 1937011815) {
                        val cueBuilder = CueBuilder()
                        CueParser.parseSettings(payload, cueBuilder)
                        // A later settings box replaces the draft built from an earlier one in the
                        // same cue box.
                        draft = cueBuilder.toCueBuilder()
                        continue
                    }
                    // 'payl' box: cue text
                    if (childType == 1885436268) {
                        // The trim removes leading and trailing characters up to and including the
                        // space, which covers control characters such as newlines.
                        text = CueParser.parseText(null, payload.trim { it <= ' ' }, Collections.emptyList())
                    }
                }
                // A cue box without a text child still yields a cue, with empty text.
                if (text == null) {
                    text = ""
                }
                val cue: TextCue
                if (draft != null) {
                    draft.text = text
                    cue = draft.build()
                } else {
                    val cueBuilder = CueBuilder()
                    cueBuilder.text = text
                    cue = cueBuilder.toCueBuilder().build()
                }
                cues.add(cue)
                continue
            }
            // Subtracts the 8 header bytes already read so the skip lands exactly at the next
            // top-level box.
            boxSize -= 8
            reader.skipBytes(boxSize)
        }
        output.accept(TimedCues(cues, -9223372036854775807L, -9223372036854775807L))
    }

    override fun isEnabled(o: Any?): Boolean {
        return (o as IndexedEntry).enabled
    }

    /**
     * The argument is ignored; clearing only drops the sink that `setListener` stored.
     */
    override fun clearListener(o: Any?) {
        (target as AdEvents).eventSink = null
    }

    override fun getProviderType(): Int {
        return 2
    }

    /**
     * Stores the sink on the wrapped AdEvents and ignores the first argument; a later call
     * replaces the earlier sink.
     */
    override fun setListener(o: Any?, sink: EventOutlet?) {
        (target as AdEvents).eventSink = sink
    }

    /**
     * Builds a dynamic proxy that implements the Consumer interface loaded through the target
     * class loader, with ConsumerHandler receiving its calls. The proxy is registered reflectively
     * on `obj`. The returned Subscription keeps the remove method, `obj` and this same proxy
     * instance, because removal needs the exact object that was added.
     */
    fun registerWindowLayoutListener(
        obj: Any,
        classRef: ClassReference?,
        activity: Activity,
        callback: SharedCallback?
    ): Subscription {
        val handler = ConsumerHandler(classRef, callback)
        val proxy: Any = Proxy.newProxyInstance(target as ClassLoader, arrayOf(consumerClass()), handler)
        // Looks both methods up by name on the runtime class of `obj`. Reflection throws
        // NoSuchMethodException when a method is absent, and the add call must succeed before a
        // Subscription is returned.
        obj.javaClass.getMethod("addWindowLayoutInfoListener", Activity::class.java, consumerClass())
            .invoke(obj, activity, proxy)
        val removeMethod: Method = obj.javaClass.getMethod("removeWindowLayoutInfoListener", consumerClass())
        return Subscription(removeMethod, obj, proxy)
    }

    /**
     * Tag 1 forwards through the ActionMenuView's callback, which must itself be a
     * DelegateAdapter. Any other tag treats `target` as a Toolbar.
     */
    fun dispatch(menu: MenuModel?) {
        when (type) {
            1 -> {
                val callback = (target as ActionMenuView).menuCallback
                if (callback != null) {
                    (callback as DelegateAdapter).dispatch(menu)
                }
            }
            else -> {
                val toolbar = target as Toolbar
                val presenter = toolbar.menuView.presenter
                val popup = presenter?.overflowPopup
                // Lets menu providers prepare the menu only while no overflow popup is showing, so
                // an open overflow popup is not altered under the user.
                if (presenter == null || popup == null || !popup.isShowing()) {
                    for (provider in toolbar.menuHost.menuProviders) {
                        (provider as FragmentMenuProvider).host.prepareMenu(menu)
                    }
                }
            }
        }
    }

    @Throws(JSONException::class)
    fun parseSettings(json: JSONObject): AppSettings {
        // Only version 3 selects the shared transform; any other version logs an error and falls
        // back to the support transform. Both paths return settings, and a missing or non-integer
        // version throws JSONException.
        val version = json.getInt("settings_version")
        val transform: SettingsTransform
        // Only version 3 has a dedicated transform
        if (version != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + version
                    + ". Using default settings values.",
                null
            )
            transform = SupportDelegate(10)
        } else {
            transform = SharedDelegate(11)
        }
        // The target must be a SharedDelegate; `fromJson` receives it alongside the parsed JSON.
        return transform.fromJson(target as SharedDelegate, json)
    }

    /**
     * Stores the loaded ad in the cache under its request id. The tag decides which ad type the ad
     * is cast to: 26 casts to primary, 27 to secondary, and any other tag to tertiary.
     */
    override fun onAdLoaded() {
        when (type) {
            26 -> {
                val loadContext = target as LoadContext
                val cache = loadContext.cache as AdCache
                cache.ads.put((loadContext.request as AdRequest).id, loadContext.ad as PrimaryAd)
            }
            27 -> {
                val loadContext = target as LoadContext
                val cache = loadContext.cache as AdCache
                cache.ads.put((loadContext.request as AdRequest).id, loadContext.ad as SecondaryAd)
            }
            else -> {
                val loadContext = target as LoadContext
                val cache = loadContext.cache as AdCache
                cache.ads.put((loadContext.request as AdRequest).id, loadContext.ad as TertiaryAd)
            }
        }
    }

    override fun onPostMessage(
        view: WebView?,
        message: InvocationHandler?,
        sourceOrigin: Uri?,
        isMainFrame: Boolean,
        replyProxy: InvocationHandler?
    ) {
        // Every port handler is wrapped in a MessagePort, in the original order, before the
        // payload is examined.
        val boundaryMessage =
            BoundaryCast.cast(WebMessageBoundaryInterface::class.java, message) as WebMessageBoundaryInterface
        val ports = boundaryMessage.ports
        val messagePorts = arrayOfNulls<MessagePort>(ports.size)
        for (i in ports.indices) {
            val portHandler = ports[i]
            val port = MessagePort()
            port.boundary =
                BoundaryCast.cast(WebMessagePortBoundaryInterface::class.java, portHandler) as WebMessagePortBoundaryInterface
            messagePorts[i] = port
        }
        val data: WebMessageData?
        if (WebkitFeature.messageArrayBuffer.isSupported()) {
            val payload = BoundaryCast.cast(
                WebMessagePayloadBoundaryInterface::class.java,
                boundaryMessage.messagePayload
            ) as WebMessagePayloadBoundaryInterface
            val payloadType = payload.type
            if (payloadType != 0) {
                if (payloadType != 1) {
                    data = null
                } else {
                    val arrayBuffer = payload.asArrayBuffer
                    data = WebMessageData(arrayBuffer, messagePorts)
                }
            } else {
                val text = payload.asString
                data = WebMessageData(text, messagePorts)
            }
        } else {
            val text = boundaryMessage.data
            data = WebMessageData(text, messagePorts)
        }
        if (data != null) {
            val replyBoundary: IsomorphicObjectBoundaryInterface =
                BoundaryCast.cast(JsReplyProxyBoundaryInterface::class.java, replyProxy) as JsReplyProxyBoundaryInterface
            // Gets or creates a ReplyProxy peer through `getOrCreatePeer`, with a PeerFactory
            // built from the same reply boundary object.
            val peer = replyBoundary.getOrCreatePeer(PeerFactory(replyBoundary, 0)) as ReplyProxy
            (target as MessageListener).onPostMessage(view, data, sourceOrigin, isMainFrame, peer)
        }
    }

    /**
     * Loads the class by name through the target loader on every call and throws
     * ClassNotFoundException if that loader cannot resolve it.
     */
    @Throws(ClassNotFoundException::class)
    fun consumerClass(): Class<*> {
        return (target as ClassLoader).loadClass("java.util.function.Consumer")
    }

    /**
     * Only tag 11, whose target is the SparseArray from `createTarget`, has anything to clear;
     * reset is a no-op for every other tag.
     */
    override fun reset() {
        when (type) {
            11 -> (target as SparseArray<*>).clear()
            else -> {}
        }
    }

    /**
     * With null settings, cached reports are not sent: the method logs and returns a task
     * completed with null. Otherwise it prepares the controller, sends reports on the worker
     * executor and marks unsent reports as handled. Both paths return an already-completed task.
     */
    override fun then(result: Any?): Task<Any?> {
        if ((result as AppSettings?) == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return Tasks.forResult(null)
        } else {
            val taskContext = target as TaskContext
            val controller = taskContext.owner as CrashController
            CrashController.prepare(controller)
            controller.reportManager.sendReports(null, controller.worker.executor)
            controller.unsentReportsHandled.trySetResult(null)
            return Tasks.forResult(null)
        }
    }

    private companion object {
        /**
         * Copies content type, flags and usage on every SDK. Capture policy is set only from SDK
         * 29 and spatialization behavior only from SDK 32, so on SDK 30 the capture policy is
         * applied and the spatial setting is dropped.
         */
        fun buildPlatformAttributes(attributes: AudioSettings): AudioAttributes {
            val builder = AudioAttributes.Builder()
                .setContentType(attributes.contentType)
                .setFlags(attributes.flags)
                .setUsage(attributes.usage)
            val sdk = Platform.sdkInt
            if (sdk >= 29) {
                AudioApi29.setCapturePolicy(builder, attributes.capturePolicy)
            }
            if (sdk >= 32) {
                AudioApi32.setSpatialBehavior(builder, attributes.spatialBehavior)
            }
            return builder.build()
        }

        /**
         * Chooses the insets builder by the running SDK level: 30 and above, 29, then the base
         * builder for anything older.
         */
        fun createTarget(type: Int): Any? {
            return when (type) {
                11 -> SparseArray<Any>()
                13 -> ByteReader()
                18, 23 -> null
                else -> {
                    val sdk = Build.VERSION.SDK_INT
                    if (sdk >= 30) {
                        InsetsBuilderApi30()
                    } else if (sdk >= 29) {
                        InsetsBuilderApi29()
                    } else {
                        InsetsBuilderBase()
                    }
                }
            }
        }
    }
}
