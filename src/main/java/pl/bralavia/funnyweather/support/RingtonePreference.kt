package pl.bralavia.funnyweather.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import android.util.AttributeSet
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.Keep

/**
 * Notification-sound preference. A click opens the system ringtone picker through [pickerLauncher],
 * which the screen registers with [pickerContract] and a callback that calls [setPickedRingtone]
 * (ChangeCallbackAdapter kind 1). The sound is stored as its URI string; "" means silent and no
 * stored value means the default notification sound. The summary comes from the summary provider
 * the screen sets (the ringtone's title).
 */
open class RingtonePreference @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LPreference(context, attrs) {

    /** Launches the picker with the stored value; set by the screen once the fragment is created. */
    var pickerLauncher: ActivityResultLauncher<String?>? = null

    /**
     * Input: the stored value. Output (untyped, as the app's result callbacks take it): the picked
     * Uri, null for silent; a cancelled picker gives back the stored sound unchanged.
     */
    val pickerContract: ActivityResultContract<String?, Any?> = object : ActivityResultContract<String?, Any?>() {
        override fun createIntent(context: Context, input: String?): Intent =
            Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, toUri(input))
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title)

        override fun parseResult(resultCode: Int, intent: Intent?): Any? =
            if (resultCode == Activity.RESULT_OK) {
                @Suppress("DEPRECATION")
                intent?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            } else {
                toUri(getPersistedString(null))
            }
    }

    public override fun onClick() {
        super.onClick()
        pickerLauncher?.launch(getPersistedString(null))
    }

    /** Stores the picked sound (null = silent) if the change listener accepts it. */
    fun setPickedRingtone(ringtone: Uri?) {
        val value = ringtone?.toString() ?: ""
        if (callChangeListener(value)) {
            persistString(value)
            updateSummary()
        }
    }

    public override fun persistString(value: String?): Boolean = super.persistString(value)

    private fun toUri(stored: String?): Uri? = when {
        stored == null -> Settings.System.DEFAULT_NOTIFICATION_URI
        stored.isEmpty() -> null
        else -> Uri.parse(stored)
    }
}
