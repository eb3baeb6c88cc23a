/*
 * Hands a Status and a PendingIntent to TaskUtil.Ɋ along with the TaskCompletionSource, so that
 * helper decides how the task completes. The variant fixed at construction chooses the form of the
 * second argument. Variants 0 and 1 pass the PendingIntent itself. Variant 2 and every other value
 * first wrap it in zzi.
 */
package fido.tasks;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.fido.zzi;
import com.google.android.gms.internal.fido.zzq;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StatusIntentTaskCallback extends zzq {
    public final int variant;
    public final TaskCompletionSource taskSource;
    public StatusIntentTaskCallback(int variant, TaskCompletionSource taskCompletionSource) {
        super();
        this.variant = variant;
        this.taskSource = taskCompletionSource;
    }
    @Override
    public final void zzb(Status status, PendingIntent pendingIntent) {
        switch (this.variant) {
            case 0:
                // Cases 0 and 1 have the same body.
                TaskUtil.Ɋ(status, pendingIntent, this.taskSource);
                break;
            case 1:
                TaskUtil.Ɋ(status, pendingIntent, this.taskSource);
                break;
            case 2:
                // Case 2 and the default case both pass a new zzi built around the PendingIntent
                // instead of the raw intent.
                TaskUtil.Ɋ(status, new zzi(pendingIntent), this.taskSource);
                break;
            default:
                TaskUtil.Ɋ(status, new zzi(pendingIntent), this.taskSource);
                break;
        }
    }
}
