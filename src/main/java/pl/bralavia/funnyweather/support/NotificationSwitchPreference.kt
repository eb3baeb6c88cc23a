/*
 * A switch preference that stays off while notifications are blocked, either because the
 * notification permission is missing on Android 13 or later, or because the assigned channel is
 * not active. checkEnabledInSystem works out the block reason again when the channel changes and
 * in onResume, and swaps between the caller's change listener and an internal one. While blocked,
 * switching on starts resolving the reason instead of changing the value. isResolving records that
 * attempt and survives saved instance state. The next check that finds no block turns the switch
 * on if the caller's listener accepts.
 */
package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.getString3
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.customview.view.AbsSavedState
import androidx.preference.Preference
import app.launcher.PermissionLauncher
import app.platform.isAndroid13OrLater
import app.util2.AppUtils
import app.compat.ContextServices
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.NotificationChannelInfo

@Keep
public class NotificationSwitchPreference : LSwitchPreference {

    @Keep
    public constructor(
        context: Context, attrs: AttributeSet?,
        defStyle: Int, defStyleRes: Int
    ) : super(context, attrs, defStyle, defStyleRes)

    @Keep
    public constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs)

    @Keep
    public constructor(context: Context) : this(context, null)

    public var channel: NotificationChannelInfo? = null
        set(v) {
            // Assigning the same object again skips the recheck.
            if (field === v) return
            field = v
            checkEnabledInSystem()
        }

    public var permissionLauncher: PermissionLauncher? = null

    private var isResolving: Boolean = false
    /**
     * The caller's listener is kept while blocked, so checkEnabledInSystem can reinstall it once
     * the block clears.
     */
    private var originalPrefListener: Preference.OnPreferenceChangeListener? = null

    // Installed while notifications are blocked: switching on first tries to resolve the block
    private val disabledPrefListener = Preference.OnPreferenceChangeListener { pref, newValueAny ->
        val newValue = newValueAny as? Boolean
        if (newValue == false) {
            // Turning the switch off always goes to the caller's listener; without one, the change
            // is rejected.
            originalPrefListener?.onPreferenceChange(pref, newValueAny) ?: false

        } else {
            val reason = disabledReason
            if (reason != null) {
                isResolving = true
                reason.resolve(this)
                // Returning false keeps the switch off. The on state is applied later by
                // checkEnabledInSystem, once no reason remains.
                false
            } else originalPrefListener?.onPreferenceChange(pref, newValueAny) ?: false
        }
    }

    override fun setOnPreferenceChangeListener(listener: Preference.OnPreferenceChangeListener?) {
        originalPrefListener = listener
        // While blocked, the internal listener stays installed and the new one is only stored.
        if (disabledReason == null) super.setOnPreferenceChangeListener(listener)
    }

    override fun setSummaryOff(summary: CharSequence?) {
        super.setSummaryOff(summary)
    }

    override fun getSummaryOff(): CharSequence? {
        val reason = disabledReason
        // While blocked, the off summary shows the reason's message instead of the configured
        // text.
        return if (reason != null) getString3(context, reason.messageId)
        else super.getSummaryOff()
    }

    private fun getDisabledReason(): DisabledReason? {
        return when {
            // On older Android, or when checkSelfPermission returns 0 (PERMISSION_GRANTED), the
            // permission yields no reason and the channel is checked next. A missing permission
            // therefore wins over an inactive channel, and a null channel never blocks.
            !isAndroid13OrLater() ||
                    ContextServices.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0
            -> null

            else -> DisabledReason.PERMISSION
        } ?: channel?.takeUnless { AppUtils.isChannelActive(it, context, true) }?.let {
            DisabledReason.CHANNEL
        }
    }

    /**
     * Null means not blocked. It is only assigned by checkEnabledInSystem, so it stays null until
     * the first channel assignment or onResume.
     */
    private var disabledReason: DisabledReason? = null

    public fun onResume() {
        checkEnabledInSystem()
    }

    private fun checkEnabledInSystem() {
        disabledReason = getDisabledReason()

        if (disabledReason == null) {
            super.setOnPreferenceChangeListener(originalPrefListener)
            // callChangeListener now reaches the restored listener. For example, after the user
            // grants the permission and returns, onResume finds no reason and the switch turns on
            // only if that listener returns true.
            if (isResolving && callChangeListener(true)) setChecked(true)
            isResolving = false

        } else {
            super.setOnPreferenceChangeListener(disabledPrefListener)
            // Forcing the switch off keeps it from showing on while notifications are blocked.
            setChecked(false)
        }

        // The refresh is needed because getSummaryOff depends on disabledReason.
        notifyChanged()
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState(), isResolving)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state that is not a SavedState goes to the parent unchanged.
        if (state !is SavedState) super.onRestoreInstanceState(state)
        else {
            isResolving = state.isResolving
            super.onRestoreInstanceState(state.superState)
        }
    }

    @Suppress("ParcelCreator")
    public class SavedState : AbsSavedState {

        public val isResolving: Boolean

        public constructor(parcel: Parcelable?, isResolving: Boolean)
                : super(parcel ?: Bundle()) {
            this.isResolving = isResolving
        }

        internal constructor(source: Parcel, loader: ClassLoader?)
                : super(source, loader) {
            // This must read the flag in the same place writeToParcel writes it, right after the
            // parent's fields, as 1 or 0.
            isResolving = source.readInt() != 0
        }

        final override fun describeContents(): Int = 0

        final override fun writeToParcel(dst: Parcel, flags: Int) {
            super.writeToParcel(dst, flags)
            dst.writeInt(if (isResolving) 1 else 0)
        }

        public companion object {
            @JvmField
            public val CREATOR = SavedStateCreator()
        }
    }
}
