/*
 * Wraps optional Play update info and gives a readable toString. It shows the available version as
 * an AppVersion, the staleness in days (0 when unknown) and the formatted download size, or
 * "unavailable" when no info is held.
 */
package pl.bralavia.funnyweather

import com.google.android.play.core.appupdate.AppUpdateInfo
import app.core.ToStringBuilder
import app.util4.AppUtils2

data class UpdateInfoResult(
    val updateInfo: AppUpdateInfo?
) {
    override fun toString(): String = app.futures.support.FutureUtils.newJoiner("UpdateInfoResult")
        .add(
             updateInfo?.let {
                 ToStringBuilder("AppUpdateInfo", 26).apply {
                     add(AppVersion(it.availableVersionCode()), "versionCode")
                     add(it.clientVersionStalenessDays() ?: 0, "stalenessDays")
                     add(AppUtils2.formatByteSize(it.totalBytesToDownload()), "totalBytesToDownload")
                 }.toString()
             } ?: "unavailable")
        .toString()
}
