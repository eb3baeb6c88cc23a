/*
 * Reports a failed Remote Config fetch. Throttled fetches are dropped. Any other failure is
 * reported as a missing network when the device is offline, or as a network I/O failure with the
 * exception attached.
 */
package app.background

import android.content.Context
import app.util2.AppUtils
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import logging.ErrorType
import reporting.ErrorReporter

/** Reports a failed Remote Config fetch started by RemoteConfigHandler. */
class RemoteConfigFetchFailureListener(private val context: Context) : OnFailureListener {

  override fun onFailure(exception: Exception) {
    if (exception !is FirebaseRemoteConfigFetchThrottledException) {
      // When offline, only a no-network note is sent and the exception itself is left out.
      if (!AppUtils.isConnectedToNetwork(context))
        ErrorReporter.report(
          ErrorType.NO_NETWORK,
          "RemoteConfigHandler",
          "fetchRemoteConfigImpl: no network"
        )
      else
        ErrorReporter.report(
          ErrorType.NET_IO_EXCEPTION,
          "RemoteConfigHandler",
          "fetchRemoteConfigImpl: ",
          exception
        )
    }
  }
}
