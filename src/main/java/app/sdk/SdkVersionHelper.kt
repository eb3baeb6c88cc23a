package app.sdk

import android.annotation.SuppressLint
import android.os.ext.SdkExtensions

object SdkVersionHelper {
    /** Version of the AdServices SDK extension; call on API 30+ only. */
    @SuppressLint("NewApi")
    @JvmStatic
    fun adServicesVersion(): Int = SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
}
