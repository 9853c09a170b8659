/*
 * Runs a one-shot initialization of every configured acceleration platform and reports the
 * combined result through a process-wide singleton. init stores the setting and config. For each
 * platform it then looks up an adapter class name by tag, fetches a shared adapter and calls its
 * initialize. Each outcome writes a status into a synchronized map and counts down a latch sized
 * to the platform count: a missing class, a missing adapter, a thrown exception or a completion
 * callback. A pooled thread waits on that latch, then on the UI thread marks the core initialized
 * and passes the map to the listener.
 */
package com.quavivia.sdk.obf.core

import android.app.Notification
import android.content.Context
import com.quavivia.base.AccPlatform
import com.quavivia.base.QuaviViaConfig
import com.quavivia.base.QuaviViaSetting
import com.quavivia.base.LDNotificationConfig
import com.quavivia.base.adapter.QuaviViaAdapter
import com.quavivia.base.adapter.impl.QuaviViaAdapterInitializeParametersImpl
import com.quavivia.base.internal.InitResultImpl
import com.quavivia.base.internal.InitializationStatus
import com.quavivia.base.internal.OnInitListener
import com.quavivia.base.util.LDThreadUtils
import com.quavivia.base.util.LogUtil
import com.quavivia.sdk.QuaviViaVersion
import com.quavivia.sdk.obf.adapter.AdapterManager
import com.quavivia.sdk.obf.appscan.PlatformConfig
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Core manager class, responsible for overall flow management.
 */
class CoreManager {

    companion object Instance {

        @Volatile
        private var instance: CoreManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): CoreManager {
            if (peekInstance() == null) {
                setInstance(CoreManager())
            }
            return peekInstance()!!
        }

        /**
         * Returns the current instance object.
         */
        fun peekInstance(): CoreManager? {
            // Null until the first getInstance call.
            return instance
        }

        /**
         * Set the instance as the object specified in the parameter.
         */
        private fun setInstance(instance: CoreManager?) {
            Instance.instance = instance
        }

        private fun onInitFinished(
            coreManager: CoreManager,
            adapterStatusMap: Map<String, InitializationStatus>,
            listener: OnInitListener?
        ) {
            // The core status becomes INITIALIZED_SUCCESS whatever the map holds; each platform's
            // own outcome is only in adapterStatusMap.
            coreManager.initStatus = InitializationStatus.INITIALIZED_SUCCESS
            val now = System.currentTimeMillis()
            // startTime is the initTime passed to init, e.g. initTime 1000 and now 1350 give
            // costTime 350 ms.
            val costTime = now - coreManager.startTime
            LogUtil.i("CoreManager-> init success，adapters status = $adapterStatusMap ，finish cosTime = $costTime")
            listener?.onInitialized(
                InitResultImpl(
                    coreManager.initStatus,
                    null,
                    adapterStatusMap
                )
            )
        }

        private fun waitForAdapters(
            countDownLatch: CountDownLatch,
            coreManager: CoreManager,
            adapterStatusMap: Map<String, InitializationStatus>,
            listener: OnInitListener?
        ) {
            // Any throw from await, such as an interrupt, is swallowed, so the listener is still
            // called with whatever statuses the map holds at that point.
            try {
                // Blocks this pool thread until the latch reaches zero; an adapter that never
                // calls onCompletion keeps it waiting.
                countDownLatch.await()
            } catch (ex: Throwable) {

            }
            // The status update and the listener call both happen on the UI thread.
            LDThreadUtils.runOnUiThread {
                onInitFinished(coreManager, adapterStatusMap, listener)
            }
        }
    }

    private fun startInit(
        appContext: Context,
        config: QuaviViaConfig,
        listener: OnInitListener?
    ) {
        /**
         * Reads the candidate acc platforms from the config
         * and the platform-to-adapter class map.
         */
        val availableAccPlatforms = config.accPlatforms
        // Maps a platform tag to the adapter class name; a tag absent here is treated as
        // unsupported below.
        val adapterClassMap = PlatformConfig.getNetworkClassNames()
        LogUtil.d("CoreManager-> available acc platforms: ${availableAccPlatforms.size}")
        initAdapters(appContext, availableAccPlatforms, adapterClassMap, listener)
    }

    /**
     * Initializes the adapter of each available acceleration platform.
     * @param appContext  Global context
     * @param availableAccPlatforms Available acceleration platforms
     * @param adapterClassMap adapter map
     * @param listener init listener
     */
    private fun initAdapters(
        appContext: Context,
        availableAccPlatforms: List<AccPlatform>,
        adapterClassMap: Map<String, String>,
        listener: OnInitListener?
    ) {
        // Each branch below counts down for its platform, so with three platforms the waiter
        // continues after three countDowns. An empty list gives a zero count, and the listener is
        // called at once.
        val countDownLatch = CountDownLatch(availableAccPlatforms.size)
        // Failure entries are written on this thread, while success or failure from callbacks may
        // arrive on other threads.
        val adapterStatusMap: MutableMap<String, InitializationStatus> = Collections.synchronizedMap(mutableMapOf())
        availableAccPlatforms.forEach {
            val tag = it.tag
            val adapterClass = adapterClassMap[tag]
            // A null or empty class name means this build has no adapter for the tag; it is
            // recorded as a failure without touching AdapterManager.
            if (adapterClass.isNullOrEmpty()) {
                LogUtil.e("CoreManager-> init $tag fail, acc sdk ${QuaviViaVersion.BUILD} not support")
                // Adapter initialization failed
                adapterStatusMap[tag] = InitializationStatus.INITIALIZED_FAILURE
                countDownLatch.countDown()
                return@forEach
            }
            // A null result falls through to the else branch and is also recorded as a failure.
            val adapter = AdapterManager.getInstance().getSharedAdapter(adapterClass)
            if (null != adapter) {
                val endTime = System.currentTimeMillis()
                // delayTime measures from the caller's initTime to the start of this adapter's
                // initialize.
                LogUtil.i("CoreManager-> start call $tag initialize: version = ${adapter.adapterVersion} delayTime = ${endTime - startTime}")
                // Reads setting, which init assigned before startInit, so it is non-null here
                // during a normal init.
                val initializeParams =
                    QuaviViaAdapterInitializeParametersImpl.convert(
                        it.accParam,
                        setting
                    )
                // A throw from initialize itself is caught here and counted as a failure for this
                // tag.
                runCatching {
                    adapter.initialize(
                        initializeParams,
                        appContext,
                        object : QuaviViaAdapter.OnCompletionListener {
                            override fun onCompletion(
                                status: InitializationStatus,
                                msg: String?
                            ) {
                                if (status == InitializationStatus.INITIALIZED_SUCCESS) {
                                    LogUtil.i("CoreManager-> $tag init result: $status $msg")
                                } else {
                                    LogUtil.e("CoreManager-> $tag init result: $status $msg")
                                }
                                // Written from the adapter's completion callback, which may come
                                // on any thread while other entries are still being added, so the
                                // map is synchronized.
                                adapterStatusMap[tag] = status
                                countDownLatch.countDown()
                            }
                        }
                    )
                }.onFailure { ex ->
                    LogUtil.e("CoreManager-> init $tag error：$ex")
                    //Adapter initialization failed
                    adapterStatusMap[tag] = InitializationStatus.INITIALIZED_FAILURE
                    countDownLatch.countDown()
                }
            } else {
                //Adapter initialization failed
                LogUtil.e("CoreManager-> init $tag fail, $tag adapter not exist, check build.gradle file")
                adapterStatusMap[tag] = InitializationStatus.INITIALIZED_FAILURE
                countDownLatch.countDown()
            }
        }
        // Waiting happens off the calling thread, so init returns without blocking. Adapters that
        // call back synchronously may already have brought the latch to zero.
        LDThreadUtils.getCachedPool().execute {
            waitForAdapters(
                countDownLatch,
                this,
                adapterStatusMap,
                listener
            )
        }
    }

    /**
     * Lets only the first init run; reset clears it.
     */
    private val initStarted = AtomicBoolean(false)

    /**
     * Holds the caller-supplied initTime, used only for the delay and cost log figures.
     */
    private var startTime: Long = 0

    // 初始化状态
    private var initStatus: InitializationStatus = InitializationStatus.NOT_INITIALIZED

    /**
     * Assigned by init and cleared by reset, so getSetting returns null before init or after
     * reset.
     */
    private var setting: QuaviViaSetting? = null

    private var config: QuaviViaConfig? = null

    /**
     * Returns accPlatforms.
     */
    val accPlatforms: List<AccPlatform>?
        get() = config?.accPlatforms

    fun getSetting(): QuaviViaSetting? {
        return setting
    }

    /**
     * Starts initialization once; further calls are ignored until reset.
     */
    fun init(
        context: Context, initTime: Long, setting: QuaviViaSetting, config: QuaviViaConfig,
        listener: OnInitListener?
    ) {
        // A call that loses compareAndSet returns without invoking its listener.
        if (!initStarted.compareAndSet(false, true)) {
            return
        }
        LogUtil.d("CoreManager-> acc start init call")
        // These fields are assigned before startInit because initAdapters reads startTime and
        // setting while it runs.
        this.startTime = initTime
        this.initStatus = InitializationStatus.INITIALIZING
        this.setting = setting
        this.config = config
        startInit(context, config, listener)
    }

    private var notification: Notification? = null

    private var notificationConfig: LDNotificationConfig? = null

    fun getNotificationConfig(): LDNotificationConfig? {
        return notificationConfig
    }

    fun getNotification(): Notification? {
        return notification
    }

    /**
     * Notification and its config are stored together; reset leaves both untouched.
     */
    fun setNotification(notification: Notification, config: LDNotificationConfig) {
        this.notification = notification
        this.notificationConfig = config
    }

    /**
     * Reset Core
     */
    fun reset() {
        // Does not stop an initialization already in flight; its waiting thread still sets
        // INITIALIZED_SUCCESS when the latch reaches zero.
        initStarted.set(false)
        startTime = 0
        initStatus = InitializationStatus.NOT_INITIALIZED
        setting = null
        config = null
    }
}
