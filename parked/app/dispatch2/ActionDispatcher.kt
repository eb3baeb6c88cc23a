package app.dispatch2

import android.app.AlertDialog
import android.content.Context
import android.location.Address
import android.os.Build
import android.view.View
import androidx.preference.M_2
import androidx.preference.Preference
import app.consent.ConsentManager
import app.consent.ConsentState
import app.dialog.DialogBuilder
import app.dialog.OnMultiChoiceListener
import app.dialog.VoidAction
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.Y
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.abt.component.AbtRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.inmobi.media.x0_2
import components.RegistrarFactory
import container.AppUpdateHolder
import insets.InsetsListener
import insets.WindowInsetsData
import logging.LogLevel
import mapping.Mapper
import pl.bralavia.funnyweather.AppLanguage
import pl.bralavia.funnyweather.RemoteConfigHandler
import pl.bralavia.funnyweather.support.MockException
import reporting.ErrorReporter
import runnables.ActionRunnable
import scheduling.NextRunCalculator
import userconsent.LegalFlowAction
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import versioning.ContextValueExtractor
import work.Periodicity
import work.WorkData
import work.WorkState
import work.WorkStatus
import workspec.WorkSpecRow
import java.util.Locale
import java.util.UUID

/**
 * Shared implementation of several callback interfaces; [kind] selects the behaviour.
 */
class ActionDispatcher(
    val kind : Int
) : RegistrarFactory,
    OnSuccessListener<Any?>,
    ConsentInformation.OnConsentInfoUpdateFailureListener,
    UserMessagingPlatform.OnConsentFormLoadFailureListener,
    LegalFlowAction,
    Y,
    Mapper,
    InsetsListener,
    OnMultiChoiceListener,
    VoidAction,
    OnCompleteListener<Any?>,
    M_2,
    ContextValueExtractor,
    ValueFormatter
{
    fun getDeviceInfo(context: Context): String = when (kind) {
        0x0c -> context.applicationInfo?.targetSdkVersion?.toString() ?: ""
        // minSdkVersion is only read on API 24 and later; older releases return an empty string.
        0x0d -> if (Build.VERSION.SDK_INT >= 24) {
            context.applicationInfo?.minSdkVersion?.toString() ?: ""
        } else ""
        // The first matching feature wins, so a device reporting both television and watch gives
        // "tv".
        0x0e -> when {
            context.packageManager.hasSystemFeature("android.hardware.type.television") -> "tv"
            context.packageManager.hasSystemFeature("android.hardware.type.watch") -> "watch"
            context.packageManager.hasSystemFeature("android.hardware.type.automotive") -> "auto"
            // The embedded check is skipped below API 26.
            Build.VERSION.SDK_INT >= 26 && context.packageManager.hasSystemFeature("android.hardware.type.embedded") -> "embedded"
            else -> ""
        }
        else -> context.packageManager.getInstallerPackageName(context.packageName)?.let { FirebaseCommonRegistrar.Ɋ(it) } ?: ""
    }

    private fun parseLanguage(language: String?): AppLanguage =
        if (language == null) {
            // With no stored language the device locale is tried, then English.
            AppLanguage.findLocationByName(Locale.getDefault().language) ?: AppLanguage.ENGLISH
        } else {
            // An unsupported stored language is reported as broken data and falls back to English.
            AppLanguage.findLocationByName(language) ?: run {
                ErrorReporter.report(
                    LogLevel.BROKEN_DATA, "LanguageManager",
                    "parseLanguage: unsupported lang: $language"
                )
                AppLanguage.ENGLISH
            }
        }

    // Converts stored work rows into public work status objects.
    private fun List<WorkSpecRow>.toWorkInfos(): List<WorkStatus> = map { row ->
        val progressList = row.progress
        // Only the first progress entry is exposed; no entries gives WorkData.EMPTY.
        val progress = if (progressList.isNotEmpty()) progressList[0] else WorkData.EMPTY
        // UUID.fromString throws IllegalArgumentException if the stored id is not a well-formed
        // UUID.
        val uuid = UUID.fromString(row.id)
        val tags = HashSet(row.tags)
        val intervalDuration = row.intervalDuration
        // A zero interval means one-time work, so periodicity stays null and the flex duration is
        // ignored.
        val periodicity = if (intervalDuration != 0L) Periodicity(intervalDuration, row.flexDuration) else null
        val state = row.state
        // Only enqueued work gets a computed next run time; every other state reports
        // Long.MAX_VALUE. The first flag marks a retry when at least one attempt has run.
        val nextScheduleTime = if (state == WorkState.ENQUEUED) {
            NextRunCalculator.calculate(
                state == WorkState.ENQUEUED && row.runAttemptCount > 0,
                row.runAttemptCount, row.backoffPolicy, row.backoffDelayDuration, row.lastEnqueueTime,
                row.periodCount, intervalDuration != 0L, row.initialDelay, row.flexDuration,
                intervalDuration, row.nextScheduleTimeOverride
            )
        } else Long.MAX_VALUE
        WorkStatus(
            uuid, row.state, tags, row.output, progress, row.runAttemptCount, row.generation,
            row.constraints, row.initialDelay, periodicity, nextScheduleTime, row.stopReason
        )
    }

    // All ranges are inclusive; kind 0x06 accepts 1 to 24.
    fun isInRange(value: Int): Boolean = when (kind) {
        0x05 -> value in 0..4
        0x06 -> value in 1..0x18
        0x07 -> value in 0..100
        0x08 -> value in 0..23
        else -> value in 0..59
    }

    override fun onApplyInsets(floatingBar: View, initialPadding: WindowInsetsData): WindowInsetsData {
        // Only the bottom padding is replaced by the bottom inset; the other sides keep their
        // current values.
        floatingBar.setPadding(
            floatingBar.paddingLeft, floatingBar.paddingTop, floatingBar.paddingRight,
            initialPadding.impl.getInsets(0xf).bottom
        )
        return initialPadding
    }

    fun getAddressField(address: Address): String? = when (kind) {
        0x14 -> address.locality
        0x15 -> address.subLocality
        0x16 -> address.adminArea
        0x17 -> address.subAdminArea
        else -> address.countryName
    }

    override fun g(preference: Preference): Boolean {
        throw MockException()
    }

    override fun create(component: AppUpdateHolder): Any =
        when (kind) {
            0x00 -> TransportRegistrar.Ɋ(component)
            0x10 -> FirebaseInstallationsRegistrar.Ɋ(component)
            else -> AbtRegistrar.Ɋ(component)
        }

    override fun format(progress: Float): String = when (kind) {
        // The fraction is scaled and truncated, so 0.456 gives "45 %" and 1.0 gives "100 %".
        0x1c -> "${(progress * 100).toInt()} %"
        else -> ""
    }

    override fun onConsentInfoUpdateFailure(formError: FormError?) {
        // The status is set before the error is asserted non-null, so it is updated even when
        // formError is null.
        ConsentManager.setConsentStatus(ConsentState.UPDATED_UNAVAILABLE)
        ConsentManager.logConsentError(formError!!, "requestConsentInfoUpdate")
    }

    override fun onConsentFormLoadFailure(formError: FormError?) {
        ConsentManager.setConsentStatus(ConsentState.UPDATED_UNAVAILABLE)
        ConsentManager.logConsentError(formError!!, "loadConsentForm")
    }

    override fun execute2() {
        return
    }

    override fun apply(argument: Any?): Any? {
        return when(kind) {
            // A null row list yields null rather than an empty list.
            0x0a -> (argument as List<WorkSpecRow>?)?.toWorkInfos()
            else -> parseLanguage(argument as String?)
        }
    }

    override fun onSuccess(it: Any?) {
        x0_2.a(it as AppSetIdInfo)
    }

    override fun onMultiChoice(dialog: DialogBuilder, which: BooleanArray) {
        // The dialog must be built before its buttons can be looked up.
        dialog.ensureBuilt()
        val alertDialog = dialog.dialog
        val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        // Only the first choice is read; when it is checked the positive and neutral buttons are
        // hidden. An empty array throws.
        val visibility = if (which[0]) View.GONE else View.VISIBLE
        positiveButton.visibility = visibility
        neutralButton.visibility = visibility
    }

    override fun onComplete(task: Task<Any?>) {
        if (task.isSuccessful) {
            RemoteConfigHandler.executor.execute(ActionRunnable(17))
        }
    }

}
