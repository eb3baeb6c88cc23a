/*
 * Adapts a list-or-Status callback onto a TaskCompletionSource. A delivered list becomes the
 * task's result, and a Status becomes an ApiException failure.
 */
package fido.tasks;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.fido.zzf;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public final class ListTaskCallback extends zzf {
    public final TaskCompletionSource taskSource;
    public ListTaskCallback(TaskCompletionSource taskCompletionSource) {
        super();
        this.taskSource = taskCompletionSource;
    }
    @Override
    public final void zzb(List list) {
        // The list is handed to the task as the same reference; nothing is copied here.
        this.taskSource.setResult(list);
    }
    @Override
    public final void zzc(Status status) {
        ApiException apiException = new ApiException(status);
        // Fails the task without throwing if it was already completed.
        this.taskSource.trySetException(apiException);
    }
}
