/*
 * Runs a VpnService's acceleration session on its behalf: it starts a SpeedClient, keeps the
 * foreground notification up, builds the TUN interface when the client asks, and tears everything
 * down through an AcceleratorStatusLifecycleManager. The host must call attach first, then
 * onCreate, then onStartCommand once per start. The client then calls back into openTun,
 * protectCall, log, onNetStat and the start, stop and fail callbacks. A lifecycle stop runs
 * executeCleanup, which stops the client, closes the interface and stops the service. The session
 * tracker, the interface descriptor and the current gamePackage/regionId are shared by the start,
 * callback and cleanup paths, and every listener report is posted to the UI thread.
 */
package com.quavivia.sdk.speed.delegate

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.quavivia.base.AcceleratorStatus
import com.quavivia.base.QuaviVia
import com.quavivia.base.QuaviViaNetwork
import com.quavivia.base.LDConst
import com.quavivia.base.LDNotificationConfig
import com.quavivia.base.LDTraceSocketProtector
import com.quavivia.base.LDVpnService
import com.quavivia.base.adapter.QuaviViaAdapterError
import com.quavivia.base.adapter.listener.LDAccelerateAdapterListener
import com.quavivia.base.patch.LDHotfixSession
import com.quavivia.base.speed.ILDVpnServiceDelegate
import com.quavivia.base.util.QuaviViaLogSummary
import com.quavivia.base.util.LDSdkUtils
import com.quavivia.base.util.LDThreadUtils
import com.quavivia.base.util.LogUtil
import com.quavivia.sdk.obf.appscan.ForegroundServiceHelper
import com.quavivia.sdk.obf.core.CoreManager
import com.quavivia.sdk.obf.foreground.BoostRules
import com.quavivia.sdk.obf.foreground.GooglePlayBoost
import com.quavivia.sdk.speed.AcceleratorStatusLifecycleManager
import com.quavivia.sdk.speed.GatewayResolver
import com.quavivia.sdk.speed.HostDnsResolver
import com.quavivia.sdk.speed.MultiPathNetworkManager
import com.quavivia.sdk.speed.MultiPathNetworkState
import com.quavivia.sdk.speed.ServiceSessionToken
import com.quavivia.sdk.speed.SpeedClient
import com.quavivia.sdk.speed.TokenGenerator
import com.torlabex.lib.AndroidAdapter
import com.torlabex.lib.BoostCallback
import com.torlabex.lib.LogWriter
import com.torlabex.lib.VpnServiceConfig
import java.lang.ref.WeakReference

/**
 * VPN/speed delegate implementation for the SDK.
 *
 * It manages [SpeedClient] startup, session-scoped cleanup, lifecycle state transitions, trace callbacks,
 * dual-network support, notification handling, and service intent receivers.
 *
 * Stopping the client and closing the tunnel run on a background pool; trace callbacks check that they
 * still belong to the current [ServiceSessionToken], and the service stop goes by the latest one.
 */
class LDVpnServiceDelegateImpl : ILDVpnServiceDelegate, AndroidAdapter, BoostCallback, LogWriter {

    /**
     * Built in onCreate. Its state callback forwards each network change to speedClient, and the
     * dual-path start and bindSocketToNetwork both need it to exist first.
     */
    private lateinit var multiPathNetworkManager: MultiPathNetworkManager

    /**
     * Null means the start intent had no "traceTargetsDelayMillis" extra, and then no
     * trace-targets callback is scheduled after success.
     */
    private var traceTargetsDelayMillis: Long? = null
    /**
     * Set from each start intent. Every listener post reads these fields when its runnable runs on
     * the UI thread, so a post queued before a new start reports the newer values.
     */
    private var gamePackage: String = ""
    private var regionId: String = ""

    private var googlePlayBoostController: GooglePlayBoost? = null

    /**
     * Created in onCreate and cleared in onDestroy. Callbacks use safe calls and become no-ops
     * after destroy, while requireSpeedClient throws.
     */
    private var speedClient: SpeedClient? = null
    /**
     * Set by attach and cleared in onDestroy. getGateway, getHostDNS and protectTraceSocket return
     * empty or false when it is null; requireHostService throws instead.
     */
    private var hostService: VpnService? = null
    private lateinit var lifecycleManager: AcceleratorStatusLifecycleManager

    /**
     * Written by openTun and read and cleared by the cleanup pool task and by onDestroy. Each
     * closer copies it into a local once before closing it and then sets the field to null.
     */
    @Volatile
    private var vpnInterface: ParcelFileDescriptor? = null

    /**
     * Prevents a second registration when onStartCommand runs again. It stays false if
     * registration throws, so the next start tries again.
     */
    private var receiverRegistered = false

    /**
     * Written in attach and read by posts that run on the UI thread.
     */
    @Volatile
    private var listenerRef: WeakReference<LDAccelerateAdapterListener>? = null

    /**
     * Returns null once the listener has been collected, and then every post does nothing.
     */
    private fun accListener(): LDAccelerateAdapterListener? = listenerRef?.get()

    /**
     * Running ping statistics that accumulate over every sample passed to
     * postOnPingTaskOnceResult.
     */
    private var pingDelayCount: Long = 0
    private var pingLostCount: Long = 0
    private var pingDelayAvg: Float = 0f

    /**
     * Issues one token per onStartCommand. Cleanup and trace callbacks keep a snapshot and later
     * ask isCurrent to learn whether a newer start has replaced it.
     */
    private val sessionTracker = TokenGenerator()

    /**
     * Reports an event tagged QuaviViaNetwork.LD on the UI thread. Codes come from the client,
     * from QuaviViaAdapterError, or are the literals 10005, 10006 and 10013 used in this class.
     */
    private fun postOnAccEventCallBack(
        errorCode: Int,
        errorMsg: String?
    ) = LDSdkUtils.runOnUiThread {
        accListener()?.onAccEventCallBack(QuaviViaNetwork.LD, errorCode, errorMsg, gamePackage, regionId)
    }

    private fun postOnAccCurrentStatus(
        accStatus: AcceleratorStatus
    ) = LDSdkUtils.runOnUiThread {
        accListener()?.onAccCurrentStatus(accStatus, gamePackage, regionId)
    }

    /**
     * Progress runs 5 at the start request, 10 when the pool task begins, 30 and 80 from client
     * log lines, 90 in openTun and 100 on success. It drops back to 0 when the lifecycle reaches
     * NORMAL or FAILURE.
     */
    private fun postOnAccCurrentProgress(progress: Int) = LDSdkUtils.runOnUiThread {
        accListener()?.onAccCurrentProgress(progress, gamePackage, regionId)
    }

    /**
     * Updates the counters on the calling thread and then posts them. The first two listener
     * arguments always report success with no error message.
     */
    private fun postOnPingTaskOnceResult(
        pkgLossStat: String?,
        delay: Int,
        gatewayStatus: Int,
        gatewayDelay: Int
    ) {
        pingDelayCount += 1
        // A null or unparsable loss value counts as 0. For example, "0.25" gives 0.25 and adds one
        // to pingLostCount, while "n/a" gives 0f and adds nothing.
        val parsedPingLostRatio = pkgLossStat?.toFloatOrNull() ?: 0f
        if (parsedPingLostRatio > 0) {
            pingLostCount++
        }
        val previousPingDelayAvg = pingDelayAvg
        val delta = delay - previousPingDelayAvg
        // Incremental mean with no stored sum: with count 3, previous average 40 and delay 70,
        // delta is 30 and the average becomes 40 + 30 / 3 = 50.
        pingDelayAvg = previousPingDelayAvg + delta / pingDelayCount

        // The lambda reads pingDelayCount, pingLostCount and pingDelayAvg when it runs, not when
        // it is posted.
        LDSdkUtils.runOnUiThread {
            accListener()?.onPingTaskOnceResult(
                true,
                null,
                pingDelayCount,
                delay.toFloat(),
                pingLostCount,
                pingDelayAvg,
                parsedPingLostRatio,
                gatewayStatus,
                gatewayDelay
            )
        }
    }

    /**
     * Must run before onCreate, which otherwise throws from requireHostService. The listener is
     * taken from LDVpnService.accListener only here, so a listener set later is never seen.
     */
    override fun attach(service: VpnService) {
        this.hostService = service
        // Held weakly so this delegate does not keep the app's listener alive.
        this.listenerRef = LDVpnService.accListener?.let {
            WeakReference(it)
        }
        val serviceName = service.javaClass.simpleName
        val listenerBound = listenerRef?.get() != null
        LogUtil.d("LDVpnService-> attach hostService=$serviceName, listenerBound=$listenerBound")
    }

    private fun requireHostService(): VpnService =
        hostService ?: throw IllegalArgumentException("LDVpnService-> hostService not attached")

    private fun requireSpeedClient(): SpeedClient =
        speedClient ?: throw IllegalArgumentException("LDVpnService-> speedClient not created")

    /**
     * Builds the per-service objects once. They are used by every start until onDestroy.
     */
    override fun onCreate() {
        val hostService = requireHostService()
        multiPathNetworkManager = MultiPathNetworkManager { state ->
            speedClient?.updateNetworkState(state)
        }
        // The delegate is passed as AndroidAdapter, BoostCallback and LogWriter. The client
        // therefore calls back into openTun and protectCall, onStartSuccess and onStop, and log
        // and onNetStat here.
        speedClient = SpeedClient(hostService.applicationContext, this, this, this)
        googlePlayBoostController = GooglePlayBoost(hostService.applicationContext)
        // The cleanup action takes its session snapshot at the moment the lifecycle requests
        // cleanup. It is not taken when onCreate runs.
        lifecycleManager = AcceleratorStatusLifecycleManager(
            onStateChanged = { status ->
                postOnAccCurrentStatus(status)
                if (status == AcceleratorStatus.NORMAL || status == AcceleratorStatus.FAILURE) {
                    postOnAccCurrentProgress(0)
                }
            },
            onCleanupAction = { onComplete ->
                executeCleanup(onComplete, sessionTracker.snapshot())
            }
        )
        LogUtil.d("LDVpnService-> delegate onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start gets a new token. A cleanup or delayed callback holding an older token then
        // skips boost reset and trace posting, so it does not tear down the newer session.
        val startSession = sessionTracker.nextToken(startId)
        LogUtil.e("LDVpnService-> onStartCommand: $intent, startId=$startId, generation=${startSession.generation}")
        // Runs on the thread that delivered the command. The heavy startAcc call is handed to a
        // pool inside.
        startSpeedClient(intent)
        // The system does not restart the service with a null intent after killing it.
        // startSpeedClient still handles a null intent by using defaults for every extra.
        return Service.START_NOT_STICKY
    }

    /**
     * Reads the start extras, puts the service in the foreground, and asks the lifecycle for
     * permission to start. It then launches startAcc on the pool, and any failure there ends the
     * lifecycle with an error.
     */
    private fun startSpeedClient(intent: Intent?) {
        val hostService = requireHostService()
        val speedClient = requireSpeedClient()
        val gameName = intent?.getStringExtra("gameName") ?: ""
        // A missing extra gives -1, and 0 also fails takeIf. Both fall back to the app's own icon.
        val notifySmallIcon = intent?.getIntExtra("notifySmallIcon", -1)
            ?.takeIf { it > 0 }
            ?: hostService.applicationContext.applicationInfo.icon
        gamePackage = intent?.getStringExtra("gamePackage") ?: ""
        regionId = intent?.getStringExtra("regionId") ?: ""
        val autoDualChannel = intent?.getBooleanExtra("autoDualChannel", false) == true
        // Only true when the extra is present and set to true.
        val googlePlayBoost = intent?.hasExtra("googlePlayBoost") == true &&
            intent.getBooleanExtra("googlePlayBoost", false)
        LogUtil.i("LDVpnService-> startSpeedClient preparing, request=${QuaviViaLogSummary.summarizeServiceIntent(intent)}")

        // An absent extra gives null and schedules nothing. A value of -500 becomes 0, so the
        // callback fires right after success, and 2000 waits 2000 ms.
        val traceTargetsDelayMillis = intent?.let {
            if (!it.hasExtra("traceTargetsDelayMillis")) return@let null
            it.getLongExtra("traceTargetsDelayMillis", 0L).coerceAtLeast(0L)
        }
        this.traceTargetsDelayMillis = traceTargetsDelayMillis

        // These steps run before the lifecycle check, so a rejected start has still called
        // startForeground and registered the receiver.
        showNotification(gameName, notifySmallIcon)
        registerReceiver()

        postOnAccCurrentProgress(5)
        // On rejection nothing starts and progress stays at 5.
        if (!lifecycleManager.start()) {
            LogUtil.e("LDVpnService-> startSpeedClient: lifecycle start rejected, skipping")
            return
        }
        googlePlayBoostController?.start(googlePlayBoost)
        // Runs on the caller thread before the pool task. With dual path, the task reads the state
        // again because monitoring that just started may have updated it.
        val networkStateAtStart = configureMultiPathNetworks(autoDualChannel)
        // startAcc runs on the pool from LDThreadUtils.getSinglePool, the same pool that
        // executeCleanup uses for the stop.
        LDThreadUtils.getSinglePool().execute {
            try {
                postOnAccCurrentProgress(10)
                val networkState = if (autoDualChannel) {
                    multiPathNetworkManager.getState()
                } else {
                    networkStateAtStart
                }
                speedClient.startAcc(intent, networkState)
            } catch (e: Exception) {
                LogUtil.e("LDVpnService-> startSpeedClient ：startAcc failed : ${e.message}")
                // An exception from startAcc is reported as event 10005 and ends the lifecycle
                // with the same code and message.
                postOnAccEventCallBack(10005, e.message)
                lifecycleManager.terminateWithError(10005, e.message)
            }
        }
    }

    /**
     * Returns whatever state start or stop reports. Turning dual path off also stops monitoring
     * left running by an earlier dual-path start.
     */
    private fun configureMultiPathNetworks(autoDualChannel: Boolean): MultiPathNetworkState =
        if (autoDualChannel) {
            LogUtil.i("LDVpnService-> dual path enabled, start WiFi/cellular network monitoring")
            multiPathNetworkManager.start(requireHostService())
        } else {
            LogUtil.i("LDVpnService-> dual path disabled by isAutoDualChannel=false")
            multiPathNetworkManager.stop()
        }

    /**
     * Chooses the notification settings from CoreManager's config, falling back to defaults field
     * by field. It creates the channel on API 26 and above and then calls startForeground.
     */
    private fun showNotification(gameName: String, notifySmallIcon: Int) {
        val hostService = requireHostService()
        val notifyConfig: LDNotificationConfig? = CoreManager.getInstance().getNotificationConfig()
        var notification: Notification? = CoreManager.getInstance().getNotification()
        // With no config the id is 10. A configured id of 0 or -3 is replaced by 10 for
        // startForeground, while 7 stays 7.
        val notifyId = notifyConfig?.notifyId() ?: 10
        val notifyChannelId = notifyId.takeIf { it > 0 } ?: 10
        val channelId = notifyConfig?.channelId() ?: "torlaBex"
        val channelName = notifyConfig?.channelName() ?: LDConst.DEFAULT_CHANNEL_NAME
        val channelDescription = notifyConfig?.channelDescription() ?: LDConst.DEFAULT_CHANNEL_DESC
        val channelImportance = notifyConfig?.channelImportance() ?: NotificationManager.IMPORTANCE_LOW

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                channelImportance
            )
            channel.description = channelDescription
            // The notification is ongoing, so its channel is made silent with no sound and no
            // vibration.
            channel.setSound(null, null)
            channel.enableVibration(false)

            val notificationManager = ContextCompat.getSystemService(
                hostService,
                NotificationManager::class.java
            )
            notificationManager?.createNotificationChannel(channel)
        }
        LogUtil.e("LDVpnService-> showNotification: startForeground")
        // A notification supplied by CoreManager is used as given. Only when none exists is the
        // default built, with the game name appended to its title.
        if (notification == null) {
            notification = createDefaultNotifyBuilder(hostService, channelId)
                .setSmallIcon(notifySmallIcon)
                .setContentTitle("正在为您加速 - $gameName")
                .build()
        }
        hostService.startForeground(notifyChannelId, notification)
    }

    /**
     * Builds the default low-priority, ongoing service notification. A tap opens the app's launch
     * activity when one can be resolved.
     */
    private fun createDefaultNotifyBuilder(
        hostService: VpnService,
        channelId: String
    ): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(hostService, channelId)
            .setShowWhen(false)
            .setOngoing(true)
            .setContentTitle(LDConst.DEFAULT_NOTIFY_CONTENT_TITLE)
            .setOnlyAlertOnce(true)
            .setSmallIcon(hostService.applicationContext.applicationInfo.icon)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        // Each early return gives the builder without a content intent, so the notification then
        // has no tap action.
        val packageManager = QuaviVia.app.packageManager ?: return builder
        val clickIntent = packageManager.getLaunchIntentForPackage(QuaviVia.app.packageName)
            ?: return builder
        // API 31 and above require an explicit mutability flag, and FLAG_MUTABLE is used there.
        // Older versions use FLAG_UPDATE_CURRENT.
        val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        builder.setContentIntent(
            PendingIntent.getActivity(QuaviVia.app, 1000, clickIntent, pendingFlags)
        )
        return builder
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.ld.acc.event.SERVICE_CLOSE" -> {
                    LogUtil.i("LDVpnService-> receive SERVICE_CLOSE broadcast")
                    // Goes through the lifecycle manager, like onRevoke, so the manager decides
                    // whether cleanup runs.
                    lifecycleManager.stop()
                }

                "com.ld.acc.event.SERVICE_REFRESH_TOKEN" -> {
                    val uid = intent.getStringExtra("userId")
                    val authToken = intent.getStringExtra("authToken")
                    LogUtil.i("LDVpnService-> receive SERVICE_REFRESH_TOKEN broadcast, uid=$uid")
                    // Passes uid and token through even when they are null. Does nothing if the
                    // client was already destroyed.
                    speedClient?.setUidAndToken(uid, authToken)
                }
            }
        }
    }

    /**
     * Registers the close and token-refresh receiver on the host service, once per registration
     * cycle.
     */
    private fun registerReceiver() {
        val hostService = requireHostService()
        if (!receiverRegistered) {
            try {
                val intentFilter = IntentFilter().apply {
                    addAction("com.ld.acc.event.SERVICE_CLOSE")
                    addAction("com.ld.acc.event.SERVICE_REFRESH_TOKEN")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
                    }
                }
                // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
                ContextCompat.registerReceiver(
                    hostService,
                    receiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
                receiverRegistered = true
            } catch (e: Exception) {
                LogUtil.e("LDVpnService-> registerReceiver fail: ${e.message}")
            }
        }
    }

    /**
     * executeCleanup and onDestroy pass the host they captured, so the receiver is removed from
     * the service it was registered on.
     */
    private fun unRegisterReceiver(hostService: VpnService? = this.hostService) {
        if (receiverRegistered) {
            try {
                hostService?.unregisterReceiver(receiver)
                // When hostService is null the call is skipped, yet the flag is still cleared.
                receiverRegistered = false
            } catch (e: Exception) {
                LogUtil.e("LDVpnService-> unRegisterReceiver fail: ${e.message}")
            }
        }
    }

    private fun stopMultiPathNetworks() {
        // onDestroy can run without onCreate having built the manager, and an uninitialised
        // lateinit would throw.
        if (::multiPathNetworkManager.isInitialized) {
            multiPathNetworkManager.stop()
        }
    }

    /**
     * Runs only after a successful start, and only when the start intent asked for a delay.
     */
    private fun scheduleTraceTargetsCallback() {
        val delayMillis = traceTargetsDelayMillis ?: return
        // Captured when the callback is scheduled. A restart or stop before the delay elapses
        // makes the runnable skip.
        val delayedSession = sessionTracker.snapshot()
        LDThreadUtils.runOnUiThreadDelayed(
            Runnable {
                if (!canPostTraceTargets(delayedSession)) {
                    LogUtil.i("LDVpnService-> trace targets callback skipped, stale session=$delayedSession")
                    return@Runnable
                }
                // Targets are read from the client when the callback fires. The protector gets the
                // same captured session.
                accListener()?.onTraceTargets(
                    parseTraceTargets(speedClient?.getTraceTargets()),
                    createTraceSocketProtector(delayedSession)
                )
            },
            delayMillis
        )
    }

    /**
     * Example: " a , ,b" gives ["a", "b"], and null or blank input gives an empty list.
     */
    private fun parseTraceTargets(rawTargets: String?): List<String> {
        if (rawTargets.isNullOrBlank()) return emptyList()
        return rawTargets.split(",").mapNotNull { target ->
            target.trim().takeIf { it.isNotEmpty() }
        }
    }

    /**
     * Each protector is bound to one session. It refuses sockets once that session is replaced or
     * leaves SUCCESS.
     */
    private fun createTraceSocketProtector(session: ServiceSessionToken) =
        LDTraceSocketProtector { socketFd -> protectTraceSocket(session, socketFd) }

    /**
     * Returns false for a stale session, a detached service or a failed protect. Exceptions from
     * protect are logged and turned into false.
     */
    private fun protectTraceSocket(session: ServiceSessionToken, socketFd: Int): Boolean {
        if (!canPostTraceTargets(session)) {
            LogUtil.i("LDVpnService-> trace socket protect skipped, stale session=$session, socketFd=$socketFd")
            return false
        }
        return try {
            val hostService = this.hostService ?: return false
            val protected = hostService.protect(socketFd)
            if (!protected) {
                LogUtil.w("LDVpnService-> trace socket protect returned false, socketFd=$socketFd")
            }
            protected
        } catch (t: Throwable) {
            LogUtil.e("LDVpnService-> trace socket protect failed: ${t.javaClass.simpleName}: ${t.message}")
            false
        }
    }

    /**
     * Reports the client's code and message and then ends the lifecycle with them.
     */
    override fun onStartFail(taskId: String?, code: Int, msg: String?) {
        LogUtil.e("LDVpnService-> onStartFail (加速启动失败) taskId : $taskId , code : $code , msg : $msg")
        postOnAccEventCallBack(code, msg)
        lifecycleManager.terminateWithError(code, msg)
    }

    override fun onStartSuccess(taskId: String?, extendsArgJson: String?) {
        LogUtil.e("LDVpnService-> onStartSuccess taskId : $taskId")

        // A success that arrives after a stop or failure, or a duplicate success, is dropped so it
        // cannot revive a finished session.
        if (lifecycleManager.getState() != AcceleratorStatus.STARTING) {
            LogUtil.e("LDVpnService-> onStartSuccess ignored, currentState=${lifecycleManager.getState()}")
            return
        }

        postOnAccCurrentProgress(100)
        // Only a successful transition reports the usage-access warning 10013 and schedules the
        // trace-targets callback.
        if (lifecycleManager.markSuccess()) {
            if (googlePlayBoostController?.isUsageAccessDegraded == true) {
                postOnAccEventCallBack(
                    10013,
                    "Google Play Background Boost usage access required"
                )
            }
            scheduleTraceTargetsCallback()
        }
    }

    override fun onStop(taskId: String?, code: Int, msg: String?) {
        // After a stop or failure has ended the lifecycle, a later onStop from the client is not
        // reported again.
        if (lifecycleManager.isTerminal()) {
            LogUtil.e("LDVpnService-> onStop ignored, already in ${lifecycleManager.getState()}")
            return
        }
        LogUtil.e("LDVpnService-> onStop (加速异常终止) taskId : $taskId , code : $code , msg : $msg")
        postOnAccEventCallBack(code, msg)
        lifecycleManager.terminateWithError(code, msg)
    }

    /**
     * Called when the system revokes VPN consent. Reports the revoke error and then stops through
     * the lifecycle, like SERVICE_CLOSE.
     */
    override fun onRevoke() {
        LogUtil.w("LDVpnService-> onRevoke (用户断开VPN连接)")
        postOnAccEventCallBack(
            QuaviViaAdapterError.VPN_SERVICE_REVOKE.errorCode,
            QuaviViaAdapterError.VPN_SERVICE_REVOKE.errorMessage
        )
        lifecycleManager.stop()
    }

    /**
     * Releases resources on the spot without waiting for the lifecycle. The finally block clears
     * the client and the host even if a step throws, after which the adapter methods return empty
     * or false or throw from requireHostService.
     */
    override fun onDestroy() {
        LogUtil.e("LDVpnService-> onDestroy delegate")
        val hostService = this.hostService
        try {
            unRegisterReceiver(hostService)
            stopMultiPathNetworks()
            // Unlike executeCleanup, the boost is reset here without any session check.
            googlePlayBoostController?.reset()
            closeVpnInterface()

            // Only logs. Nothing else depends on this check.
            if (LDHotfixSession.dexClassLoader == null) {
                LogUtil.e("LDVpnService-> warning: dexClassLoader lost")
            }
        } finally {
            speedClient = null
            this.hostService = null
        }
    }

    /**
     * Does the synchronous steps on the caller thread, then runs the client stop and interface
     * close on the pool. The service stop runs last on the UI thread. onComplete is always called
     * from there.
     */
    private fun executeCleanup(onComplete: () -> Unit, stopSession: ServiceSessionToken) {
        // Copied into locals so the pool and UI tasks use the objects present when cleanup began,
        // even if onDestroy clears the fields meanwhile.
        val hostService = this.hostService
        val speedClient = this.speedClient
        unRegisterReceiver(hostService)
        stopMultiPathNetworks()
        // Resets the boost only when no newer start has arrived, so a stale cleanup leaves the
        // newer session's boost alone.
        if (sessionTracker.isCurrent(stopSession)) {
            googlePlayBoostController?.reset()
        } else {
            LogUtil.i(
                "LDVpnService-> executeCleanup ：skip stale Google Play Background Boost cleanup, " +
                    "stopSession=$stopSession, currentSession=${sessionTracker.snapshot()}"
            )
        }
        val pool = LDThreadUtils.getSinglePool()
        pool.execute {
            try {
                speedClient?.stop()
                LogUtil.e("LDVpnService-> executeCleanup ：stopAcc")
            } catch (e: Exception) {
                LogUtil.e("LDVpnService-> executeCleanup ：stopAcc failed : ${e.message}")
                // A stop failure is reported as 10006, but the interface is still closed and the
                // service still stopped.
                postOnAccEventCallBack(10006, e.message)
            }

            // Read once into a local. The field is cleared even when close throws.
            val vpnInterface = this.vpnInterface
            vpnInterface?.let {
                try {
                    it.close()
                    LogUtil.i("LDVpnService-> executeCleanup ：vpnInterface closed, fd=${it.fd}")
                } catch (e: Exception) {
                    LogUtil.e("LDVpnService-> executeCleanup ：pfd.close failed : ${e.message}")
                }
                this.vpnInterface = null
            }

            LDThreadUtils.runOnUiThread {
                try {
                    // The lifecycle rejects every start while this cleanup is pending, so a start
                    // that came meanwhile started nothing and the stop goes by the latest session:
                    // its start id is the latest delivered, and stopSelfResult(startId) refuses
                    // any older.
                    val session = sessionTracker.snapshot()
                    val stopResult = if (hostService != null) {
                        stopForeground(hostService)
                        // For example, start id 3 calls stopSelfResult(3), which stops the service
                        // only if 3 is the latest start. A token with start id 0 or less falls
                        // back to stopSelf and is logged as true.
                        val stopped = if (session.startId > 0) {
                            hostService.stopSelfResult(session.startId)
                        } else {
                            hostService.stopSelf()
                            true
                        }
                        "stopSelfResult(${session.startId}) = $stopped"
                    } else {
                        "skip stop, host service detached, stopSession=$stopSession, currentSession=$session"
                    }
                    LogUtil.e("LDVpnService-> executeCleanup ：$stopResult")
                } finally {
                    // onComplete is in finally so the lifecycle manager is always notified, even
                    // when the service is detached or the stop throws.
                    onComplete()
                }
            }
        }
    }

    /**
     * Both conditions must hold: the session is the latest one and the lifecycle is in SUCCESS.
     * During a restart in STARTING this returns false.
     */
    private fun canPostTraceTargets(session: ServiceSessionToken): Boolean {
        return sessionTracker.isCurrent(session) &&
            lifecycleManager.getState() == AcceleratorStatus.SUCCESS
    }

    private fun stopForeground(hostService: VpnService) {
        LogUtil.e("LDVpnService-> stopSpeedClient ：stopForeground")
        // STOP_FOREGROUND_REMOVE also removes the notification.
        ForegroundServiceHelper.stopForegroundCompat(hostService, Service.STOP_FOREGROUND_REMOVE)
    }

    /**
     * Synchronous close used by onDestroy. The field is nulled in finally even when close throws.
     */
    private fun closeVpnInterface() {
        val vpnInterface = this.vpnInterface ?: return
        try {
            vpnInterface.close()
        } catch (e: Exception) {
            LogUtil.e("LDVpnService-> closeVpnInterface ：pfd.close failed : ${e.message}")
        } finally {
            this.vpnInterface = null
        }
    }

    // --- AndroidAdapter ---

    override fun getGateway(networkType: Int): String {
        // Returns an empty string once the service is detached.
        val hostService = hostService ?: return ""
        val gateway = GatewayResolver.getGateway(hostService.applicationContext, networkType)
        LogUtil.d("LDVpnService-> getGateway: networkType=$networkType, gateway=$gateway")
        return gateway
    }

    override fun getHostDNS(): String {
        val hostService = hostService ?: return ""
        return HostDnsResolver.resolveHostDns(hostService)
    }

    /**
     * Unlike protectCall, errors are logged and rethrown to the client. A call before onCreate
     * fails because the manager is not initialised.
     */
    override fun bindSocketToNetwork(socketFd: Int, networkType: Int) {
        try {
            LogUtil.e("LDVpnService-> bindSocketToNetwork, socketFd=$socketFd, networkType=$networkType")
            multiPathNetworkManager.bindSocketToNetwork(requireHostService(), socketFd, networkType)
        } catch (t: Throwable) {
            LogUtil.e(
                "LDVpnService-> bindSocketToNetwork failed, socketFd=$socketFd, " +
                    "networkType=$networkType, error=${t.javaClass.simpleName}: ${t.message}"
            )
            throw t
        }
    }

    override fun isPlayStoreFront(): Boolean {
        // Defaults to true when no boost controller exists.
        val isPlayStoreFront = googlePlayBoostController?.isPlayStoreFront() ?: true
        LogUtil.i("LDVpnService-> isPlayStoreFront: $isPlayStoreFront")
        return isPlayStoreFront
    }

    /**
     * Failures are only logged, and the client gets no result back.
     */
    override fun protectCall(socketFd: Int) {
        try {
            val protected = requireHostService().protect(socketFd)
            if (!protected) {
                LogUtil.w("LDVpnService-> protectCall returned false, socketFd=$socketFd")
            }
        } catch (t: Throwable) {
            LogUtil.e("LDVpnService-> protectCall failed: ${t.javaClass.simpleName}: ${t.message}")
        }
    }

    /**
     * Builds and establishes the TUN interface from the client's config. It returns the raw fd to
     * the client and keeps the descriptor so cleanup can close it.
     */
    override fun openTun(vpnServiceConfig: VpnServiceConfig): Int {
        val hostService = requireHostService()
        // A non-null prepare intent means the user has not granted VPN consent, so the start fails
        // here.
        if (VpnService.prepare(hostService) != null) {
            throw IllegalStateException("android: missing vpn permission")
        }

        LogUtil.i("LDVpnService-> openTun：$vpnServiceConfig , addAllowedApplication：$gamePackage")
        postOnAccCurrentProgress(90)

        val builder = hostService.Builder()
            .setSession("ld-boost")
            .setMtu(vpnServiceConfig.mtu)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API 29 and above allow marking the network unmetered.
            builder.setMetered(false)
        }

        val address = vpnServiceConfig.address
        builder.addAddress(address, vpnServiceConfig.prefixLength)
        // For one fixed host package name, both this route and the host's own allowed-app entry
        // are skipped.
        if ("com.tencent.tmgp.sgame" != hostService.packageName) {
            builder.addRoute(vpnServiceConfig.routerAddr, vpnServiceConfig.routerPrefix)
        }

        val dns = vpnServiceConfig.dnsServers
        for (dnsServer in dns.split(",")) {
            builder.addDnsServer(dnsServer)
        }

        val allowedApps = vpnServiceConfig.allowedApps
        // True when BoostRules finds the Play Store in the config's app list. The controller
        // learns the new list before the Play Store decision below.
        val bundleExcludesPlayStore = BoostRules.containsPlayStore(allowedApps)
        googlePlayBoostController?.onAllowedAppsChanged(allowedApps)
        if (!allowedApps.isNullOrBlank()) {
            for (allowedApp in allowedApps.split(",")) {
                builder.addAllowedApplication(allowedApp)
            }
        }

        if ("com.tencent.tmgp.sgame" != hostService.packageName) {
            builder.addAllowedApplication(hostService.packageName)
        }
        builder.addAllowedApplication("com.google.android.gms")

        // The Play Store is added only while boost is active and the config's list does not
        // already include it.
        if (googlePlayBoostController?.isBoostActive == true && !bundleExcludesPlayStore) {
            builder.addAllowedApplication("com.android.vending")
            LogUtil.i("LDVpnService-> Google Play Background Boost addAllowedApplication: com.android.vending")
        }

        // Apps registered through QuaviVia are always added on top of the config's list.
        val allowedApplications = QuaviVia.getAllowedApplications()
        for (allowedApp in allowedApplications) {
            builder.addAllowedApplication(allowedApp)
        }

        // A null result from establish becomes an exception.
        val vpnInterface = builder.establish()
            ?: throw IllegalStateException("android: the application is not prepared or is revoked")
        this.vpnInterface = vpnInterface
        return vpnInterface.fd
    }

    /**
     * Drives progress from the client's log text: "init begin" posts 30 and "server connection
     * success" posts 80. A null message is ignored.
     */
    override fun log(level: String?, msg: String?) {
        msg?.let {
            if (it.contains("init begin")) {
                postOnAccCurrentProgress(30)
            } else if (it.contains("server connection success")) {
                postOnAccCurrentProgress(80)
            }
            LogUtil.d("LDVpnService-> log :$it")
        }
    }

    override fun onNetStat(pkgLossStat: String?, delay: Int, gatewayStatus: Int, gatewayDelay: Int) {
        // Each net-stat sample updates the running ping statistics before it is posted.
        postOnPingTaskOnceResult(pkgLossStat, delay, gatewayStatus, gatewayDelay)
    }
}
