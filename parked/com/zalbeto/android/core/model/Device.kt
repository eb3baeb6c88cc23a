/*
 * Builds a description of the device and host app: the app id comes from ZalbetoConfiguration, the
 * OS release and the manufacturer and model from Build, and the host app's versionCode from the
 * package manager.
 */
package com.zalbeto.android.core.model

import android.content.Context
import android.os.Build

import com.zalbeto.shadow.arrow.core.Try
import com.zalbeto.shadow.arrow.core.getOrDefault

data class Device(
        val appId: String,
        val osVersion: String,
        val model: String,
        val sdkVersion: String,
        val hostAppVersion: Int) {
    /**
     * Declared in the class body, so it is left out of the generated equals, hashCode, toString
     * and copy.
     */
    val osType: String = "Android"

    companion object {
        fun fromContextAndBuild(ctx: Context): Device {
            val appId = ZalbetoConfiguration(ctx).appId()
            val osVersion = Build.VERSION.RELEASE
            val model = "${Build.MANUFACTURER} ${Build.MODEL}"
            // Try keeps a failed package lookup from throwing out of the factory.
            val appVersion = Try {
                ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
            }

            // Host app version falls back to -1 when the package info can't be read
            return Device(appId, osVersion, model, "3.2.2", appVersion.getOrDefault { -1 })
        }
    }
}
