/*
 * Builds the billing client with the application's purchase listener and pending one-time
 * purchases enabled, then stores it on the application under a shared mutex. Next it starts the
 * client connection and waits for the remote-config task. It then reads and updates the premium
 * state and finally launches the delayed initialisation in the application scope. All of this runs
 * inside a trace that `use` closes on any exit. Around each wait on the mutex or premium read, a
 * synthetic frame is pushed onto the task's recorded call stack and removed afterwards.
 */
package pl.bralavia.funnyweather.support

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import config.ConfigSource
import app.util2.AppUtils2

class BillingInitCoroutine(
    private val application: LApplication,
) {
    suspend operator fun invoke(task: ConfigSource?) {
        val initTrace = AppUtils2.startTrace(application.tag, "thr_lbllng_client_init")
        initTrace.use {
            val purchasesUpdatedListener = application.purchasesUpdatedListener
            val clientParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            // A missing listener fails here, before any client is built or stored, and the trace
            // is still closed by `use`.
            if (purchasesUpdatedListener == null) {
                throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
            }
            val billingClient = BillingClient.newBuilder(application)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(clientParams)
                .build()

            // While a task is known, the running call is recorded on its call stack
            if (task == null) {
                LApplication.billingClientMutex.withLock { application.billingClient = billingClient }
            } else {
                // The task must already have an entry in `taskStates`, or `!!` throws a
                // NullPointerException.
                val callStack = AsyncInitManager.taskStates[task]!!.callStack
                callStack.push(StackTraceElement("Mutex", "withLock", "Mutex", -1))
                try {
                    LApplication.billingClientMutex.withLock { application.billingClient = billingClient }
                } finally {
                    // Removing the frame in `finally` keeps the recorded stack balanced even when
                    // the locked block throws or the coroutine is cancelled.
                    callStack.pollFirst()
                }
            }

            billingClient.startConnection(application.billingStateListener)
            initTrace.recordSection("billing_client")
            // The premium state is read only after the remote-config task has finished.
            AsyncInitManager.awaitTask(task, ConfigSource.REMOTE_CONFIG)
            val taskName = task!!.tag
            val premiumCallStack = AsyncInitManager.taskStates[task]!!.callStack
            premiumCallStack.push(
                StackTraceElement("LApplication", "readAndUpdatePremiumState", "LApplication", -1)
            )
            try {
                application.readAndUpdatePremiumState(
                    task,
                    true,
                    application.createPurchasesQuery(taskName)
                )
            } finally {
                premiumCallStack.pollFirst()
            }
            // Launching in the application scope lets this call return without waiting for the
            // delayed initialisation to finish.
            application.appScope.launch {
                delayedInitCoroutine(application, taskName)
            }
        }
    }
}
