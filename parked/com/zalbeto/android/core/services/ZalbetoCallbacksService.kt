/*
 * Keeps one lifecycle listener shared by every instance, since the field lives in the companion,
 * and reports unexpected stops to it through logger.doOnMainThread. Setting null is ignored, and
 * removal restores a no-op default, so notify never needs a null check.
 */
package com.zalbeto.android.core.services

import android.content.Context

import com.zalbeto.android.core.extensions.doOnMainThread
import com.zalbeto.android.core.model.ZalbetoLifecycleListener
import com.zalbeto.android.core.model.ZalbetoStoppedReason

class ZalbetoCallbacksService(private val ctx: Context, private val logger: ZalbetoLogger) {
    fun notifyLifecycleListeners(reason: ZalbetoStoppedReason) {
        logger.doOnMainThread {
            // The field is read when this block runs, not when notify is called, so a later set or
            // remove decides which listener is invoked.
            lifecycleListener.onUnexpectedStop(ctx, reason)
        }
    }

    fun setLifecycleListener(listener: ZalbetoLifecycleListener?) {
        listener?.let {
            lifecycleListener = listener
        }
    }

    fun removeLifecycleListener() {
        lifecycleListener = defaultLifecycleListener
    }

    companion object {
        private val defaultLifecycleListener = object : ZalbetoLifecycleListener {
            override fun onUnexpectedStop(context: Context, reason: ZalbetoStoppedReason) = Unit
        }

        /**
         * Volatile, so a listener set on one thread is seen when the callback runs on another.
         */
        @Volatile
        private var lifecycleListener: ZalbetoLifecycleListener = defaultLifecycleListener
    }

}
