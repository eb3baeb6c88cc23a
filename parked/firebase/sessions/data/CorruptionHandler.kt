/*
 * Turns a DataStore CorruptionException into a DataResult built with true. It first reads the
 * current process name, choosing the lookup by API level. The exception argument is never read.
 */
package firebase.sessions.data

import android.app.Application
import android.os.Build
import android.os.Process
import androidx.datastore.core.CorruptionException
import com.google.android.gms.common.util.ProcessUtils
import storage.DataResult

public object CorruptionHandler : (CorruptionException) -> DataResult {
    override fun invoke(ex: CorruptionException): DataResult {
        // Looks up the current process name; the value itself is not used here.
        if (Build.VERSION.SDK_INT >= 33) {
            Process.myProcessName()
        } else {
            // On API 28 to 32, a null from Application.getProcessName falls back to ProcessUtils;
            // below 28, ProcessUtils is the only source.
            if (Build.VERSION.SDK_INT >= 28) {
                Application.getProcessName() ?: ProcessUtils.getMyProcessName()
            } else {
                ProcessUtils.getMyProcessName()
            }
        }
        return DataResult(true)
    }
}
