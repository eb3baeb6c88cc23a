package ui.tasks

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender

import com.inmobi.media.p1_2
import com.inmobi.media.ub

import androidx.activity.result.ActivityResultRegistry as M_2

import androidx.core.app.NotificationCompat.Builder as f_2

import androidx.activity.result.contract.ActivityResultContract.SynchronousResult as O_2

import app.util2.AppUtils2
import app.util2.ToastLength

import java.io.Serializable

import pl.bralavia.funnyweather.support.AboutActivity

/**
 * Runs one of several deferred actions, chosen by [kind].
 *
 * @param target the object the action works on.
 * @param requestCode the request code, resource id or notification id passed to the action.
 * @param payload the extra data of the action.
 * @param kind selects the action.
 */
class TaskRunnable(
    private val target: Any,
    private val requestCode: Int,
    private val payload: Any,
    private val kind: Int
) : Runnable {

    /**
     * Same as the primary constructor, with [payload] given before [requestCode].
     */
    constructor(target: Any, payload: Any, requestCode: Int, kind: Int) : this(
            target,
            requestCode,
            payload,
            kind
    )

    /**
     * Each kind casts target and payload to fixed types. A kind paired with other types throws
     * ClassCastException here, not at construction. Any kind outside 0 to 5 is treated as posting
     * a notification.
     */
    override fun run() {
        when(kind) {
        0 -> (target as DownloadErrorInfo).listener.onResult(
                requestCode,
                (payload as Serializable)
            )
            1 -> p1_2.a(
                target as p1_2,
                payload as ub,
                requestCode
            )
            2 -> {
                // Delivers a synchronous result: to the registered callback if there is one,
                // otherwise it is kept as pending until a callback registers.
                (target as M_2).dispatchResult(requestCode, (payload as O_2<*>).value)
            }
            // Result code 0 equals Activity.RESULT_CANCELED. The SendIntentException travels in
            // the extra, so the receiver can read the cause.
            3 -> {
                // Report the failed intent sender launch as a cancelled result
                (target as M_2).dispatchResult(
                    requestCode,
                    0,
                    Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                            payload as IntentSender.SendIntentException
                        )
                )
            }

            // Shows the toast if one could be made
            4 -> {
                // Here requestCode carries a resource id, not a request code.
                AppUtils2.makeToastFromResource(
                        target as Context,
                        requestCode,
                        payload as ToastLength
                    )?.show()
            }

            5 -> {
                AppUtils2.showToastFromResource(
                    target as AboutActivity,
                    requestCode,
                    payload as ToastLength
                )
            }

            // Posts the built notification under the given id
            else -> {
                (target as NotificationManager)
                    .notify(
                            requestCode,
                            (payload as f_2).build()
                        )

            }
        }
    }
}
