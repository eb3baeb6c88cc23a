/*
 * ActionDispatcher implements several callback interfaces, and the integer kind fixed at
 * construction picks which branch each method runs. getDeviceInfo reports app or device facts as
 * strings, and isInRange checks numeric bounds. create passes a component holder to one of three
 * registrar factories, and apply either maps stored work rows to status objects or parses a
 * language string. The two task listeners react to results. Kind is the only state the methods
 * share.
 */
package app.dispatch2

import android.content.Context
import android.os.Build
import android.view.View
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
import mapping.Mapper
import pl.bralavia.funnyweather.RemoteConfigHandler
import runnables.ActionRunnable
import scheduling.NextRunCalculator
import userconsent.LegalFlowAction
import versioning.ContextValueExtractor
import work.Periodicity
import work.WorkData
import work.WorkState
import work.WorkStatus
import workspec.WorkSpecRow
import java.util.UUID

/**
 * Shared implementation of several callback interfaces; [kind] selects the behaviour. (The app's
 * own roles live in AddressLevel, LanguageParser, NeverShowAgainToggle, NoAction,
 * ChartValueFormatter, CrashTestClickListener, ConsentFailureListener and BottomInsetPadding.)
 */
class ActionDispatcher(
    val kind : Int
) : RegistrarFactory,
    OnSuccessListener<Any?>,
    LegalFlowAction,
    Y,
    Mapper,
    OnCompleteListener<Any?>,
    ContextValueExtractor
{
    // Every branch returns an empty string when no value is found rather than null; the default
    // branch covers every kind other than 0x0c, 0x0d and 0x0e.
    fun getDeviceInfo(context: Context): String = when (kind) {
        0x0c -> context.applicationInfo?.targetSdkVersion?.toString() ?: ""
        // On devices below API 24 the minimum SDK is not read and an empty string comes back.
        0x0d -> if (Build.VERSION.SDK_INT >= 24) {
            context.applicationInfo?.minSdkVersion?.toString() ?: ""
        } else ""
        // The checks run in order and the first match wins, so a device reporting both television
        // and watch features yields "tv".
        0x0e -> when {
            context.packageManager.hasSystemFeature("android.hardware.type.television") -> "tv"
            context.packageManager.hasSystemFeature("android.hardware.type.watch") -> "watch"
            context.packageManager.hasSystemFeature("android.hardware.type.automotive") -> "auto"
            Build.VERSION.SDK_INT >= 26 && context.packageManager.hasSystemFeature("android.hardware.type.embedded") -> "embedded"
            else -> ""
        }
        else -> context.packageManager.getInstallerPackageName(context.packageName)?.let { FirebaseCommonRegistrar.Ɋ(it) } ?: ""
    }

    // Converts stored work rows into public work status objects.
    private fun List<WorkSpecRow>.toWorkInfos(): List<WorkStatus> = map { row ->
        val progressList = row.progress
        // Only the first progress entry is kept, and an empty list falls back to WorkData.EMPTY.
        val progress = if (progressList.isNotEmpty()) progressList[0] else WorkData.EMPTY
        val uuid = UUID.fromString(row.id)
        val tags = HashSet(row.tags)
        val intervalDuration = row.intervalDuration
        // An interval of zero marks one-time work, which gets no periodicity.
        val periodicity = if (intervalDuration != 0L) Periodicity(intervalDuration, row.flexDuration) else null
        val state = row.state
        // Only enqueued rows get a computed next run time; every other state reports
        // Long.MAX_VALUE. The first argument is true only when the row has already been attempted
        // at least once.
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

    // For example, kind 0x06 accepts 1 through 24, so 0 and 25 fail; any unlisted kind accepts 0
    // through 59.
    fun isInRange(value: Int): Boolean = when (kind) {
        0x05 -> value in 0..4
        0x06 -> value in 1..0x18
        0x07 -> value in 0..100
        0x08 -> value in 0..23
        else -> value in 0..59
    }

    // Kinds 0x00 and 0x10 have their own factory; every other kind goes to AbtRegistrar.
    override fun create(component: AppUpdateHolder): Any =
        when (kind) {
            0x00 -> TransportRegistrar.Ɋ(component)
            0x10 -> FirebaseInstallationsRegistrar.Ɋ(component)
            else -> AbtRegistrar.Ɋ(component)
        }

    override fun apply(argument: Any?): Any? {
        return when(kind) {
            // A null list gives a null result; every kind except 0x0a treats the argument as a
            // nullable String.
            0x0a -> (argument as List<WorkSpecRow>?)?.toWorkInfos()
            else -> LanguageParser.parseLanguage(argument as String?)
        }
    }

    override fun onSuccess(it: Any?) {
        // The argument must be an AppSetIdInfo, or the cast throws.
        x0_2.a(it as AppSetIdInfo)
    }

    override fun onComplete(task: Task<Any?>) {
        // Failed tasks are ignored; only a successful one queues work on the shared executor.
        if (task.isSuccessful) {
            RemoteConfigHandler.executor.execute(ActionRunnable(17))
        }
    }

}
