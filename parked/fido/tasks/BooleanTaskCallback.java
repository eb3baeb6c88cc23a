/*
 * Completes a TaskCompletionSource from a two-way callback. zzb, the success path, completes the
 * task with the boxed boolean it receives. zzc, the failure path, wraps the incoming Status in an
 * ApiException and fails the task with it. The variant chosen at construction picks a switch case
 * in both methods, and the cases shown do the same work.
 */
package fido.tasks;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.fido.zzd;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BooleanTaskCallback extends zzd {
    /**
     * A value of 0 takes the first case and any other value takes the default case.
     */
    public final int variant;
    public final TaskCompletionSource taskSource;
    public BooleanTaskCallback(int variant, TaskCompletionSource taskCompletionSource) {
        super();
        this.variant = variant;
        this.taskSource = taskCompletionSource;
    }
    @Override
    public final void zzb(boolean z) {
        switch (this.variant) {
            case 0:
                // setResult throws if the task is already complete, so this path expects to be the
                // first to complete it.
                this.taskSource.setResult(Boolean.valueOf(z));
                break;
            default:
                this.taskSource.setResult(Boolean.valueOf(z));
                break;
        }
    }
    @Override
    public final void zzc(Status status) {
        switch (this.variant) {
            case 0:
                ApiException apiException = new ApiException(status);
                // trySetException does not throw when the task is already complete; it only
                // reports whether it won.
                this.taskSource.trySetException(apiException);
                break;
            default:
                ApiException apiException2 = new ApiException(status);
                this.taskSource.trySetException(apiException2);
                break;
        }
    }
}
