package pl.bralavia.funnyweather.support

import com.android.billingclient.api.A_2
import com.android.billingclient.api.H_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import support.ConfigSource
import tracing.startTrace

/**
 * Builds the billing client, publishes it under the shared mutex, then reads premium state once
 * remote config is ready.
 */
class BillingInitCoroutine(
    private val application: LApplication,
) {
    suspend operator fun invoke(task: ConfigSource?) {
        val initTrace = application.tracer.startTrace("thr_lbllng_client_init")
        initTrace.use {
            val purchasesUpdatedListener = application.purchasesUpdatedListener
            val clientParams = H_2()
            // The listener is checked before the client is built, so a missing one throws
            // IllegalArgumentException and no client is created.
            if (purchasesUpdatedListener == null) {
                throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
            }
            val billingClient = A_2(clientParams, application, purchasesUpdatedListener)

            // While a task is known, the running call is recorded on its call stack
            if (task == null) {
                LApplication.billingClientMutex.withLock { application.billingClient = billingClient }
            } else {
                // Throws NullPointerException if the task has no recorded state.
                val callStack = AsyncInitManager.taskStates[task]!!.callStack
                callStack.push(StackTraceElement("Mutex", "withLock", "Mutex", -1))
                try {
                    LApplication.billingClientMutex.withLock { application.billingClient = billingClient }
                } finally {
                    // Pops the marker even if the lock wait is cancelled, keeping the call stack
                    // balanced.
                    callStack.pollFirst()
                }
            }

            billingClient.c(application.billingStateListener)
            initTrace.putAttribute("billing_client")
            AsyncInitManager.awaitTask(task, ConfigSource.REMOTE_CONFIG)
            // From here on task must be non-null; a null task throws NullPointerException after
            // the client was already published.
            val taskName = task!!.key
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
            // Launched in appScope, so the ready step is not awaited here and outlives this call.
            application.appScope.launch {
                BillingReadyCoroutine(application, taskName).invoke()
            }
        }
    }
}
