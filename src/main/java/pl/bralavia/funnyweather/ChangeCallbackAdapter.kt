/*
 * Adapts a ResultCallback for two uses chosen by kind: 0 handles a notification permission result
 * for a BaseActivity, and any other value stores a picked ringtone on a RingtonePreference. The
 * owner must match the kind, because each branch casts it. Equality and hashing both go through
 * getFunctionDelegate, which builds a new function reference to a named method on the owner, so
 * they follow that reference object's own equality.
 */
package pl.bralavia.funnyweather

import android.net.Uri
import app.launcher.ResultCallback
import app.prefs.BooleanPreference
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl
import pl.bralavia.funnyweather.support.RingtonePreference

class ChangeCallbackAdapter(private val owner: Any, private val kind: Int) : ResultCallback, FunctionAdapter {
    override fun onResult(value: Any?) {
        when (kind) {
            0 -> {
                val permissionGranted = value as Boolean
                val owner = owner as BaseActivity
                // When permission is denied, the persistent, evening and morning notification
                // switches are turned off and no message id is passed on.
                val permissionMsgId = if (permissionGranted) owner.permissionMsgId else {
                    val sharedPrefs = owner.prefs
                    val editor = sharedPrefs.edit()
                    BooleanPreference.NOTIF_SWITCH_PERSISTENT.put(editor, false)
                    BooleanPreference.NOTIF_SWITCH_EVENING.put(editor, false)
                    BooleanPreference.NOTIF_SWITCH_MORNING.put(editor, false)
                    editor.apply()
                    null
                }

                // The stored id is cleared before the callback, so a later result does not reuse
                // it.
                owner.permissionMsgId = null
                owner.onPermissionResult(permissionGranted, permissionMsgId)
            }
            else -> {
                val ringtone = value as Uri?
                val owner = owner as RingtonePreference
                // A null Uri is stored as an empty string, and nothing is persisted or summarized
                // if the change listener rejects the value.
                val ringtoneString = if (ringtone != null) ringtone.toString() else ""
                if (owner.callChangeListener(ringtoneString)) {
                    owner.persistString(if (ringtone != null) ringtone.toString() else "")
                    owner.updateSummary()
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return when (kind) {
            0 -> other is ResultCallback && other is FunctionAdapter &&
                    functionDelegate == other.functionDelegate
            else -> other is ResultCallback && other is FunctionAdapter &&
                    functionDelegate == other.functionDelegate
        }
    }

    override fun hashCode(): Int = when (kind) {
        0 -> functionDelegate.hashCode()
        else -> functionDelegate.hashCode()
    }

    override fun getFunctionDelegate(): FunctionReferenceImpl = when (kind) {
        0 -> FunctionReferenceImpl(
            1, owner as BaseActivity, BaseActivity::class.java,
            "onNotificationPermissionResultInternal",
            "onNotificationPermissionResultInternal(Z)V", 0
        )
        else -> FunctionReferenceImpl(
            1, owner as RingtonePreference, RingtonePreference::class.java,
            "setPickedRingtone", "setPickedRingtone(Landroid/net/Uri;)V", 0
        )
    }
}
