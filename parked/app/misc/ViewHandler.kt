package app.misc

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.p_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import app.accessibility.ViewAction
import app.common.PayloadTransformer
import app.common.PeerFactory
import app.common.Streams
import app.util3.Proxies
import app.core.AdLoadTracker
import app.core.MultiHandler
import app.core2.CoreHelpers
import app.data.DatabaseRef
import app.database.DatabaseRepository
import app.database.Path2
import app.database.PendingWrites
import app.database.TokenChangeListener
import app.events.DeliveryPriority
import app.events.PayloadFormat
import app.events.QueuedEvent
import app.events.TransportSource
import app.fonts.FontCallback
import app.init.AppInitializer
import app.inject.CorruptionHandler
import app.menu.MenuCallback
import app.menu.MenuModel
import app.net.ConnectionRoute
import app.os.AsyncHandlers
import app.platform.ModernImpl
import app.provider.LazyValue
import app.sessions.SessionEvent
import app.settings.SettingsLoader
import app.settings.SettingsRequest
import app.shared.ValueHolder
import app.snapshot.TreeNode
import app.transport.ScheduleCallback
import app.transport.TransportRuntime
import app.tree.PathVisitor
import app.view.InsetsListener
import app.view.InsetsSnapshot
import app.view.MenuHandler
import app.view.ViewHelper
import app.webkit.FeatureFlags
import app.webkit.ReplyProxy
import app.webmessage.MessageCompat
import app.webmessage.MessageListener
import com.google.android.gms.ads.internal.client.zzba
import com.google.android.gms.ads.internal.overlay.zzv
import com.google.android.gms.ads.internal.overlay.zzx
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.zabz
import com.google.android.gms.internal.ads.zzapl
import com.google.android.gms.internal.ads.zzapq
import com.google.android.gms.internal.ads.zzbbn
import com.google.android.gms.internal.ads.zzbbw
import com.google.android.gms.internal.ads.zzbzo
import com.google.android.gms.internal.ads.zzbzt
import com.google.android.gms.internal.ads.zzftm
import com.google.android.gms.internal.ads.zzftn
import com.google.android.gms.internal.play_billing.zzai
import com.google.android.gms.measurement.internal.V_2
import com.google.android.gms.measurement.internal.zzgg
import com.google.android.gms.measurement.internal.zzhw
import com.google.android.gms.measurement.internal.zznv
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import `j$`.util.Objects
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.json.JSONException
import org.json.JSONObject

open class ViewHandler :
    InsetsListener,
    CorruptionHandler,
    SuccessContinuation<Void?, Any?>,
    zzapl,
    CustomEventBannerListener,
    PathVisitor<TreeNode, PendingWrites>,
    TokenChangeListener,
    WebMessageListenerBoundaryInterface,
    MenuCallback,
    zzftn,
    zabz,
    zzgg,
    V_2,
    FontCallback,
    ViewAction {

    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(databaseRef: DatabaseRef) {
        kind = 21
        target = databaseRef.value as zzai<*>
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            15 -> {
                // Main-thread handler that is asynchronous where the platform allows it.
                val mainLooper = Looper.getMainLooper()
                val handler: Handler
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = AsyncHandlers.create(mainLooper)
                } else {
                    handler = try {
                        Handler::class.java
                            .getDeclaredConstructor(
                                Looper::class.java,
                                Handler.Callback::class.java,
                                Boolean::class.javaPrimitiveType
                            )
                            .newInstance(mainLooper, null, true)
                    } catch (e: IllegalAccessException) {
                        Handler(mainLooper)
                    } catch (e: InstantiationException) {
                        Handler(mainLooper)
                    } catch (e: NoSuchMethodException) {
                        Handler(mainLooper)
                    } catch (e: InvocationTargetException) {
                        val cause = e.cause
                        if (cause is RuntimeException) {
                            throw cause
                        }
                        if (cause is Error) {
                            throw cause
                        }
                        throw RuntimeException(cause)
                    }
                }
                target = handler
            }
            28 -> target = LinkedHashSet<ConnectionRoute>()
            else -> target = if (Build.VERSION.SDK_INT >= 24) ModernImpl() else CoreHelpers(3)
        }
    }

    override fun zza(event: zzapq) {
        (target as zzbzt).zzd(event)
    }

    override fun visit(baseContent: Path2, node: TreeNode, compound: PendingWrites): PendingWrites {
        return compound.addWrite((target as Path2).child(baseContent), node)
    }

    override fun zza(event: zzftm) {
        val zzx = target as zzx
        if (!TextUtils.isEmpty(event.zzb())) {
            val shouldDelay: zzbbn = zzbbw.zzkC
            if (!(zzba.c.b.zza(shouldDelay) as Boolean)) {
                zzx.Ɋ = event.zzb()
            }
        }
        when (event.zza()) {
            8152 -> {
                val map = HashMap<String, String>()
                zzbzo.zze.execute(zzv(zzx, "onLMDOverlayOpened", map))
            }
            8153 -> {
                val map = HashMap<String, String>()
                zzbzo.zze.execute(zzv(zzx, "onLMDOverlayClicked", map))
            }
            8155 -> {
                val map = HashMap<String, String>()
                zzbzo.zze.execute(zzv(zzx, "onLMDOverlayClose", map))
            }
            8157 -> {
                zzx.Ɋ = null
                zzx.a = null
                zzx.d = false
            }
            8160, 8161, 8162 -> {
                val map = HashMap<String, String>()
                map["error"] = event.zza().toString()
                zzbzo.zze.execute(zzv(zzx, "onLMDOverlayFailedToOpen", map))
            }
            else -> {
            }
        }
    }

    override fun zza(): Boolean {
        val measurement = target as zzhw
        if (TextUtils.isEmpty(measurement.a)) {
            val logger = measurement.h
            zzhw.c(logger)
            if (logger.t(3)) {
                return true
            }
        }
        return false
    }

    override fun a(
        url: String,
        i: Int,
        exc: IOException,
        bArr: ByteArray?,
        map: Map<String, List<String>>
    ) {
        (target as zznv).D(url, i, exc, bArr, map)
    }

    override fun perform(drawerView: View): Boolean {
        val drawerLayout = target as DrawerLayout
        if (DrawerLayout.n(drawerView) && drawerLayout.i(drawerView) != 2) {
            drawerLayout.c(drawerView)
            return true
        }
        return false
    }

    override fun onTokenChange(token: String?) {
        val repository = target as DatabaseRepository
        repository.logger.debug(null, "App check token changed, triggering app check token refresh")
        val connection = repository.connection
        connection.logger.debug(null, "App check token refreshed.")
        connection.appCheckToken = token
        if (connection.isConnected()) {
            if (token != null) {
                connection.sendAppCheckToken(false)
            } else {
                com.google.android.play.core.appupdate.B_2.o(
                    connection.isConnected(),
                    "Must be connected to send unauth."
                )
                com.google.android.play.core.appupdate.B_2.o(
                    connection.appCheckToken == null,
                    "App check token must not be set."
                )
                connection.sendAction("unappcheck", false, Collections.emptyMap(), null)
            }
        }
    }

    override fun onApplyInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot? {
        val coordinatorLayout = target as CoordinatorLayout
        if (!Objects.equals(coordinatorLayout.n, insets)) {
            coordinatorLayout.n = insets
            val z2 = insets.topInset() > 0
            coordinatorLayout.o = z2
            coordinatorLayout.setWillNotDraw(!z2 && coordinatorLayout.background == null)
            val impl = insets.impl
            if (!impl.isConsumed()) {
                val childCount = coordinatorLayout.childCount
                var i = 0
                while (i < childCount) {
                    val childAt = coordinatorLayout.getChildAt(i)
                    val viewRegistry = ViewHelper.viewRegistry
                    if (childAt.fitsSystemWindows && (childAt.layoutParams as ChildLayoutParams).behavior != null && impl.isConsumed()) {
                        break
                    }
                    i++
                }
            }
            coordinatorLayout.requestLayout()
        }
        return insets
    }

    override fun onItemSelected(menu: MenuModel?, menuItem: MenuItem): Boolean {
        when (kind) {
            18 -> {
                val actionMenuView = target as ActionMenuView
                val listener = actionMenuView.A
                var selected = false
                if (listener != null) {
                    val toolbar = (listener as DatabaseRef).value as Toolbar
                    val handled: Boolean
                    if (toolbar.G.handleItemSelected(menuItem)) {
                        handled = true
                    } else {
                        val itemListener = toolbar.I_3
                        handled = if (itemListener != null) {
                            ((itemListener as ValueHolder).value as p_2).a.onMenuItemSelected(0, menuItem)
                        } else {
                            false
                        }
                    }
                    if (handled) {
                        selected = true
                    }
                }
                return selected
            }
            else -> {
                val callback = (target as Toolbar).O
                return callback != null && callback.onItemSelected(menu, menuItem)
            }
        }
    }

    override fun f(bundle: Bundle?) {
        val apiClient = target as com.google.android.gms.common.api.internal.A_2
        apiClient.m.lock()
        try {
            apiClient.k = ConnectionResult.e
            com.google.android.gms.common.api.internal.A_2.l(apiClient)
        } finally {
            apiClient.m.unlock()
        }
    }

    override fun get(): Any {
        val packageName = ((target as CorruptionHandler).get() as Context).packageName
        if (packageName == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return packageName
    }

    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    override fun onModeChange(menu: MenuModel?) {
        when (kind) {
            18 -> {
                val actionMenuView = target as ActionMenuView
                val callback = actionMenuView.v
                if (callback != null) {
                    callback.onModeChange(menu)
                }
                return
            }
            else -> {
                val toolbar = target as Toolbar
                val presenter = toolbar.a.t
                if (presenter == null || !presenter.i()) {
                    for (provider in toolbar.G.providers as CopyOnWriteArrayList<MenuHandler>) {
                        (provider as androidx.fragment.app.b0).Ɋ.s(menu)
                    }
                }
                val callback = toolbar.O
                if (callback != null) {
                    callback.onModeChange(menu)
                }
                return
            }
        }
    }

    override fun i(cause: Int, z: Boolean) {
        val apiClient = target as com.google.android.gms.common.api.internal.A_2
        val m = apiClient.m
        val m2 = apiClient.m
        m.lock()
        try {
            if (apiClient.l) {
                apiClient.l = false
                apiClient.b.i(cause, z)
                apiClient.k = null
                apiClient.j = null
            } else {
                apiClient.l = true
                apiClient.d.onConnectionSuspended(cause)
            }
        } finally {
            m2.unlock()
        }
    }

    override fun onFontLoaded(typeface: Typeface?) {
        val textHelper = target as com.google.android.material.internal.B_2
        if (textHelper.l(typeface)) {
            textHelper.h(false)
        }
    }

    override fun k(connectionResult: ConnectionResult?) {
        val apiClient = target as com.google.android.gms.common.api.internal.A_2
        apiClient.m.lock()
        try {
            apiClient.k = connectionResult
            com.google.android.gms.common.api.internal.A_2.l(apiClient)
        } finally {
            apiClient.m.unlock()
        }
    }

    @Synchronized
    fun removeRoute(route: ConnectionRoute) {
        (target as LinkedHashSet<ConnectionRoute>).remove(route)
    }

    fun sendSessionEvent(event: SessionEvent) {
        val factory = (target as LazyValue).get() as TransportSource
        val format = PayloadFormat("json")
        val transformer = PayloadTransformer(this, 14)
        (factory as TransportRuntime).getTransport("FIREBASE_APPQUALITY_SESSION", format, transformer)
            .schedule(QueuedEvent(event, DeliveryPriority.DEFAULT, null), ScheduleCallback(0))
    }

    fun getFirstPurchaseToken(): String {
        return ((target as zzai<*>).get(0) as com.android.billingclient.api.P_2).Ɋ()
    }

    override fun onPostMessage(
        webView: WebView,
        messageHandler: InvocationHandler,
        sourceOrigin: Uri,
        z: Boolean,
        replyHandler: InvocationHandler
    ) {
        val wmbi = Proxies.createProxy(
            WebMessageBoundaryInterface::class.java,
            messageHandler
        ) as WebMessageBoundaryInterface
        val ports = wmbi.getPorts()
        val webMessagePorts =
            arrayOfNulls<ValueHolder>(ports.size)
        for (i2 in ports.indices) {
            val taskCompletionSource = ValueHolder(19)
            taskCompletionSource.value = Proxies.createProxy(
                WebMessagePortBoundaryInterface::class.java,
                ports[i2]
            ) as WebMessagePortBoundaryInterface
            webMessagePorts[i2] = taskCompletionSource
        }
        val webMessageCompat: MessageCompat?
        if (FeatureFlags.payloadFeature.isSupported()) {
            val messagePayload = wmbi.getMessagePayload()
            val wmpbi = Proxies.createProxy(
                WebMessagePayloadBoundaryInterface::class.java,
                messagePayload
            ) as WebMessagePayloadBoundaryInterface
            val type = wmpbi.getType()
            if (type == 0) {
                webMessageCompat = MessageCompat(wmpbi.getAsString())
            } else {
                webMessageCompat = if (type == 1)
                    MessageCompat(wmpbi.getAsArrayBuffer())
                else
                    null
            }
        } else {
            val data = wmbi.getData()
            webMessageCompat = MessageCompat(data)
        }
        if (webMessageCompat != null) {
            val iobi: IsomorphicObjectBoundaryInterface =
                Proxies.createProxy(
                    JsReplyProxyBoundaryInterface::class.java,
                    replyHandler
                ) as JsReplyProxyBoundaryInterface
            val replyProxy = iobi.getOrCreatePeer(PeerFactory(iobi, 2)) as ReplyProxy
            (target as MessageListener).onPostMessage(
                webView,
                webMessageCompat,
                sourceOrigin,
                z,
                replyProxy
            )
        }
    }

    @Throws(JSONException::class)
    override fun then(result: Void?): Task<Any?> {
        val loader = this.target as SettingsLoader
        val crashlyticsReportDataCapture = loader.spiCall as MultiHandler
        val settingsRequest = loader.request as SettingsRequest
        var fileWriter: FileWriter? = null
        var jSONObject: JSONObject? = null
        try {
            val queryParams = MultiHandler.buildQueryParams(settingsRequest)
            val request =
                AdLoadTracker(crashlyticsReportDataCapture.url as String, queryParams)
            val headers = request.headers as HashMap<String, String>
            headers["User-Agent"] = "Crashlytics Android SDK/19.0.3"
            headers["X-CRASHLYTICS-DEVELOPER-TOKEN"] = "<crashlytics-developer-token>"
            MultiHandler.applyHeaders(request, settingsRequest)
            Log.isLoggable(
                "FirebaseCrashlytics",
                3
            )
            queryParams.toString()
            Log.isLoggable(
                "FirebaseCrashlytics",
                2
            )
            jSONObject =
                crashlyticsReportDataCapture.handleResponse(request.execute())
        } catch (e: IOException) {
        }
        if (jSONObject != null) {
            val parserHolder = loader.parserHolder as ValueHolder
            val settings = (if (jSONObject.getInt("settings_version") != 3) AppInitializer(8) else CoreHelpers(
                8
            )).parse(parserHolder.value as CoreHelpers, jSONObject)
            val expiresAt = settings.expiresAtMillis
            val cacheFile = loader.cacheFile as DatabaseRef
            Log.isLoggable(
                "FirebaseCrashlytics",
                2
            )
            try {
                jSONObject.put("expires_at", expiresAt)
                fileWriter = FileWriter((cacheFile.value as File))
                fileWriter.write(jSONObject.toString())
                fileWriter.flush()
            } catch (e2: Exception) {
            } finally {
                Streams.closeQuietly(fileWriter)
            }
            jSONObject.toString()
            Log.isLoggable(
                "FirebaseCrashlytics",
                3
            )
            val instanceId = settingsRequest.instanceId
            val editor = (loader.context as Context).getSharedPreferences(
                "com.google.firebase.crashlytics",
                0
            ).edit()
            editor.putString("existing_instance_identifier", instanceId)
            editor.apply()
            (loader.settings as AtomicReference<Any?>).set(settings)
            ((loader.settingsTask as AtomicReference<*>).get() as TaskCompletionSource<Any?>).trySetResult(
                settings
            )
        }
        return Tasks.forResult(null)
    }
}
