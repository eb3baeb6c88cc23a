/*
 * Bundles many small deferred jobs into one Runnable. The kind chosen at construction picks which
 * branch of run() executes, and the target and payload fields carry the two objects that branch
 * casts and works on. A caller builds an instance with the matching kind and objects and hands it
 * to whatever runs Runnables. Each branch is one self-contained callback, such as completing a
 * continuation from a future, draining a batch of queued runnables, sending websocket text, or
 * reporting a billing result. Any Throwable escaping a branch is rethrown as is through
 * sneakyThrow, and toString() has a custom form only for kind 0.
 */
package com.google.common.util.concurrent;

import background.RequestHandler;
import app.background.TaskDispatcher;

import app.billing.DeferredCompleteListener;

import app.core.AdLoadTracker;
import app.core.MultiHandler;
import app.core.ToStringBuilder;
import core.WorkSpecRef;

import app.ideas.IdeaViewHolder;
import app.ideas.IdeasAdapter;

import scheduling.Scheduler;

import app.task.ActivityLifecycleListener;
import task.TaskRequest;
import task.TaskScheduler;

import threadcontext.ThreadCoroutine;

import app.work.ResumableContinuation;
import coroutine.UncaughtHandler;
import coroutine.WorkQueue;

import activity.AppCompatRecreateHelper;
import activity.LifecycleCallbacks;

import resource.Resource;

import query.QueryCallback;
import query.QueryRef;
import query.SessionHolder;

import context.ContextHolder;

import logging.Logger2;

import worker.WorkerWrapper;

import futures.StringTruncator;

import app.util2.AppUtils;

import graphics.ColorMath;

import util2.Acceptor;

import typeface.TintTarget;

import response.ResponseHolder;

import session.Queue;
import session.Session;

import events.Event;
import events.SessionEvents;

import tasks.SourceHolder;

import app.log.LogFile;

import android.app.Application;
import android.graphics.Typeface;
import android.util.SparseArray;

import androidx.work.Worker;
import androidx.work.impl.utils.futures.J_2;

import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.measurement.internal.l_2;
import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzbj;
import com.google.android.gms.measurement.internal.zzgi;
import com.google.android.gms.measurement.internal.zzhw;
import com.google.android.gms.measurement.internal.zzjk;
import com.google.android.gms.measurement.internal.zznk;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.tubesock.WebSocketException;

import java.io.EOFException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import pl.bralavia.funnyweather.AnalyticsLogger;
import pl.bralavia.funnyweather.UiCensorship;
import pl.bralavia.funnyweather.support.IdeasActivity;
import pl.bralavia.funnyweather.shared.R;

import websocket.WebSocketClient;

import alert.AlertDialogBuilder;

import dialog.DialogBuilder;

/**
 * The meaning of target and payload depends entirely on kind, so a mismatched kind makes a cast in
 * run() fail with a ClassCastException that propagates out of run().
 */
public final class C_2 implements Runnable {
    /**
     * Values 0 through 28 each have their own case, and any other value falls to the default
     * branch.
     */
    public final int kind;
    /**
     * Not final because case 21 overwrites it with the next polled runnable, so a rescheduled
     * instance resumes with the task it stopped before.
     */
    public Object target;
    public final Object payload;

    /**
     * Most branches act on target and pass payload, but some reverse the roles: case 15 completes
     * the payload with the target, and case 9 reads the client from the payload.
     */
    public C_2(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The outer try routes every Throwable through sneakyThrow, so checked exceptions from
        // Future.get or reflective invoke leave run() unwrapped.
        try {
            switch (kind) {
                case 0: {
                    MultiHandler handler = (MultiHandler) payload;
                    Future future = (Future) target;
                    try {
                        // The result is fetched only to learn whether the future failed, and the
                        // value is discarded. An ExecutionException reports its cause, and a
                        // runtime exception or error is reported as is. Either way the success
                        // path below is skipped.
                        StringTruncator.getResult((D_2) future);
                    } catch (ExecutionException e) {
                        handler.handleRegistrationError(e.getCause());
                        return;
                    } catch (RuntimeException | Error e) {
                        handler.handleRegistrationError(e);
                        return;
                    }
                    zzjk measurement = (zzjk) handler.secondary;
                    measurement.l();
                    // The flag read here chooses the path. When it is set, the trigger entry is
                    // stored and h is reset before logging. Otherwise h is reset, M() runs, and a
                    // shorter message is logged.
                    boolean enabled = ((zzhw) measurement.Ɋ).f.y(null, zzbj.L0);
                    zznk trigger = (zznk) handler.primary;
                    if (enabled) {
                        zzjk store = (zzjk) handler.secondary;
                        SparseArray array = store.j().w();
                        // The trigger's c is the key and b the value, and SparseArray.put
                        // overwrites an existing key. The array is then written back through p().
                        array.put(trigger.c, trigger.b);
                        store.j().p(array);
                        // Only the enabled path sets i to 1; the else path resets h alone.
                        measurement.h = false;
                        measurement.i = 1;
                        zzgi log = measurement.zzj();
                        String uri = trigger.a;
                        log.l.b("Successfully registered trigger URI", uri);
                        measurement.M();
                    } else {
                        measurement.h = false;
                        measurement.M();
                        zzgi log = measurement.zzj();
                        String uri = trigger.a;
                        log.l.b("registerTriggerAsync ran. uri", uri);
                    }
                    return;
                }
                case 1: {
                    RequestHandler.dispatch((RequestHandler) payload, (Resource) target);
                    return;
                }
                case 2: {
                    ((LifecycleCallbacks) target).state = payload;
                    return;
                }
                case 3: {
                    ((Application) target).unregisterActivityLifecycleCallbacks(
                            (LifecycleCallbacks) payload);
                    return;
                }
                case 4: {
                    RuntimeException thrown;
                    try {
                        Object owner = target;
                        Object arg = payload;
                        // Prefers the reflective method that also takes a reason string. When that
                        // handle is null, it uses the older signature. Both receive the payload
                        // and Boolean.FALSE.
                        Method method = AppCompatRecreateHelper.recreateWithReason;
                        if (method != null) {
                            method.invoke(owner, arg, Boolean.FALSE, "AppCompat recreation");
                        } else {
                            AppCompatRecreateHelper.recreateLegacy.invoke(owner, arg, Boolean.FALSE);
                        }
                        return;
                    } catch (RuntimeException e) {
                        thrown = e;
                    } catch (Throwable unused) {
                        return;
                    }
                    // Only a plain RuntimeException, not a subclass, whose message starts with
                    // "Unable to stop" is rethrown. An IllegalStateException with that same
                    // message is still ignored.
                    if (thrown.getClass() == RuntimeException.class
                            && thrown.getMessage() != null
                            && thrown.getMessage().startsWith("Unable to stop")) {
                        throw thrown;
                    }
                    return;
                }
                case 5: {
                    IdeasAdapter adapter = (IdeasAdapter) target;
                    // The flag is set before the dialog is built. A later run on the same adapter
                    // therefore skips both the dialog and the analytics event while the flag stays
                    // true.
                    if (!adapter.hasShownDiscovery) {
                        int textColor = adapter.colors.drawerText;
                        // The contrast value is derived from the drawer text colour, and both
                        // values are handed to the builder.
                        int contrast = AppUtils.adjustBrightnessForContrast(textColor);
                        adapter.hasShownDiscovery = true;
                        IdeaViewHolder viewHolder = (IdeaViewHolder) payload;
                        IdeasActivity activity = viewHolder.activity;
                        DialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setIcon(viewHolder.thumbnailIcon);
                        int titleRes = R.string.ideas_import_discovery_primary;
                        UiCensorship censor = adapter.textFormatter;
                        builder.title = censor.getCensoredString(activity, titleRes);
                        builder.message = censor.getCensoredString(activity,
                                R.string.ideas_import_discovery_secondary);
                        builder.primaryColor = adapter.colors.primary;
                        builder.scrim = ColorMath.scaleAlpha(96.0F, adapter.colors.accent);
                        builder.textColor = textColor;
                        builder.contrast = contrast;
                        builder.listener = new TaskDispatcher(adapter, 2);
                        builder.show();
                        AnalyticsLogger.instance.logDiscovery("Phrase import");
                    }
                    return;
                }
                case 6: {
                    String message = (String) target;
                    Throwable cause = (Throwable) payload;
                    // Always throws. The outer catch passes this exception on unchanged, so the
                    // caller sees the target message with the payload as its cause.
                    throw new RuntimeException(message, cause);
                }
                case 7: {
                    TintTarget listener = (TintTarget) ((ResponseHolder) target).listener;
                    // When the holder has no listener, the loaded typeface is dropped without any
                    // callback.
                    if (listener != null) {
                        listener.onTypefaceLoaded((Typeface) payload);
                    }
                    return;
                }
                case 8: {
                    ((Acceptor) target).accept(payload);
                    return;
                }
                case 9: {
                    WebSocketClient client = (WebSocketClient) ((MultiHandler) payload).secondary;
                    // Nothing is sent once the client is closed, and ensureOpen() runs only while
                    // it is not.
                    if (!client.closed) {
                        client.ensureOpen();
                        Session session = client.session;
                        String target = (String) this.target;
                        // With a session present, the text is sent directly with no parsing or
                        // count change.
                        if (session != null) {
                            client.sendText(target);
                        } else {
                            // A short numeric message announces a frame count; anything else is a single frame.
                            String result = null;
                            // Example: "12345678" (8 chars) sets the count to 1 and is sent. "3"
                            // sets the count to 3 and sends nothing. "0" or "-2" parse but change
                            // nothing and send nothing. "abc" fails to parse, so it sets 1 and is
                            // sent.
                            if (target.length() > 6) {
                                client.setRetryCount(1);
                                result = target;
                            } else {
                                try {
                                    int value = Integer.parseInt(target);
                                    if (value > 0) {
                                        client.setRetryCount(value);
                                    }
                                } catch (NumberFormatException e) {
                                    client.setRetryCount(1);
                                    result = target;
                                }
                            }
                            if (result != null) {
                                client.sendText(result);
                            }
                        }
                    }
                    return;
                }
                case 10: {
                    WebSocketException thrown = (WebSocketException) target;
                    Throwable cause = thrown.getCause();
                    MultiHandler handler = (MultiHandler) payload;
                    // When the cause is an EOFException, only a note is logged without the
                    // exception. A missing or other cause logs the exception itself. Cleanup runs
                    // in both cases.
                    if (cause == null || !(thrown.getCause() instanceof EOFException)) {
                        ((WebSocketClient) handler.secondary).logger.warn(thrown, "WebSocket error.");
                    } else {
                        ((WebSocketClient) handler.secondary).logger.warn(null, "WebSocket reached EOF.");
                    }
                    WebSocketClient.cleanUp((WebSocketClient) handler.secondary);
                    return;
                }
                case 11: {
                    Queue queue = (Queue) payload;
                    // The pending slot is cleared before the target runs, so it stays cleared even
                    // if the target throws.
                    queue.pendingTask = null;
                    ((Runnable) target).run();
                    return;
                }
                case 12: {
                    ((TaskScheduler) target).enqueue((TaskRequest) payload, false);
                    return;
                }
                case 13: {
                    SessionHolder sessionHolder = (SessionHolder) target;
                    ActivityLifecycleListener listener = sessionHolder.listener;
                    // The event is looked up from the holder's id, and the query is submitted with
                    // a callback bundling the ref, listener and event.
                    SessionEvents event = SessionEvents.fromId(sessionHolder.id);
                    QueryRef ref = (QueryRef) payload;
                    ref.submit(new QueryCallback(ref, listener, event));
                    return;
                }
                case 14: {
                    TaskCompletionSource taskCompletionSource = ((SourceHolder) target).source;
                    TaskRequest taskRequest = (TaskRequest) payload;
                    // A non-null request completes the task with that request's error, and a null
                    // payload completes it with a null result. TaskCompletionSource accepts only
                    // one completion, so a second run on the same source throws.
                    if (taskRequest != null) {
                        taskCompletionSource.setException(taskRequest.getError());
                    } else {
                        taskCompletionSource.setResult(null);
                    }
                    return;
                }
                // The payload is the continuation and the target its argument, the reverse of case
                // 16.
                case 15: {
                    ((ResumableContinuation) payload).complete((WorkQueue) target, Unit.INSTANCE);
                    return;
                }
                case 16: {
                    ((ResumableContinuation) target).complete((ContextHolder) payload, Unit.INSTANCE);
                    return;
                }
                case 17: {
                    // Events fire in list order. Each is logged first only when the tracker
                    // reports itself loggable. An exception from fire() stops the remaining
                    // events.
                    for (Event event : (ArrayList<Event>) target) {
                        MultiHandler handler = (MultiHandler) payload;
                        if (((AdLoadTracker) handler.secondary).isLoggable()) {
                            ((AdLoadTracker) handler.secondary).log(null, "Raising " + event.toString());
                        }
                        event.fire();
                    }
                    return;
                }
                case 18: {
                    ResumableContinuation continuation = (ResumableContinuation) target;
                    try {
                        // On success, the payload's value resumes the continuation directly.
                        Object value = ((D_2) payload).get();
                        Result.Companion companion = Result.Companion;
                        continuation.resumeWith(value);
                        return;
                    } catch (Throwable thrown) {
                        // Any throwable that has a cause is replaced by that cause, not only
                        // ExecutionException. A throwable without a cause is used itself.
                        Throwable cause2 = thrown.getCause();
                        if (cause2 == null) {
                            cause2 = thrown;
                        }
                        // Cancellation cancels the continuation rather than resuming it with a
                        // failure result.
                        if (thrown instanceof CancellationException) {
                            continuation.cancel(cause2);
                            return;
                        } else {
                            Result.Companion companion2 = Result.Companion;
                            continuation.resumeWith(ResultKt.createFailure(cause2));
                            return;
                        }
                    }
                }
                case 19: {
                    J_2 future = (J_2) target;
                    try {
                        // On success the foreground info goes to the future's p. Anything
                        // getForegroundInfo() throws is caught and handed to q instead of escaping
                        // run().
                        future.p(((Worker) payload).getForegroundInfo());
                        return;
                    } catch (Throwable thrown) {
                        future.q(thrown);
                        return;
                    }
                }
                case 20: {
                    // Does nothing when the result future's a field holds an A_2. Otherwise it
                    // calls get() on the target, then hands startWork()'s result to r. A throw
                    // from either step goes to q.
                    if (!(((WorkerWrapper) payload).resultFuture.a instanceof androidx.work.impl.utils.futures.A_2)) {
                        try {
                            ((D_2) target).get();
                            Logger2 logger = Logger2.getInstance();
                            int tag = WorkerWrapper.TAG;
                            String workId = ((WorkerWrapper) payload).workSpec.id;
                            logger.getClass();
                            WorkerWrapper wrapper = (WorkerWrapper) payload;
                            wrapper.resultFuture.r(wrapper.worker.startWork());
                        } catch (Throwable thrown) {
                            ((WorkerWrapper) payload).resultFuture.q(thrown);
                        }
                    }
                    return;
                }
                case 21: {
                    ThreadCoroutine coroutine;
                    WorkQueue workQueue;
                    // Counts tasks run in this pass. It starts at zero on every run, including
                    // after a reschedule.
                    int count = 0;
                    while (true) {
                        try {
                            ((Runnable) target).run();
                        } catch (Throwable thrown) {
                            // A failing task goes to the uncaught handler, and the loop carries on
                            // with the next one.
                            UncaughtHandler.handleUncaught(EmptyCoroutineContext.INSTANCE, thrown);
                        }
                        coroutine = (ThreadCoroutine) payload;
                        Runnable next = coroutine.poll();
                        if (next == null) {
                            return;
                        }
                        target = next;
                        // After 16 tasks, hand the rest back to the queue when it allows it.
                        if (++count < 16) {
                            continue;
                        }
                        workQueue = coroutine.queue;
                        // From the 16th task on, each further task first checks isIdle(). While it
                        // returns false the loop keeps draining. Once it returns true, the loop
                        // stops with the next task already saved in target.
                        if (workQueue.isIdle()) {
                            break;
                        }
                    }
                    // Reschedules this same instance, so the saved target runs first next time.
                    // Example: with isIdle() true throughout and 40 tasks queued, each pass runs
                    // 16 tasks and leaves the 17th in target.
                    workQueue.schedule(coroutine, this);
                    return;
                }
                case 22: {
                    Logger2 logger = Logger2.getInstance();
                    int tag = Scheduler.TAG;
                    WorkSpecRef spec = (WorkSpecRef) target;
                    String workId = spec.id;
                    logger.getClass();
                    ((Scheduler) payload).backend.schedule(spec);
                    return;
                }
                case 23: {
                    ((LogFile) target).output((String) payload);
                    return;
                }
                case 24: {
                    com.android.billingclient.api.A_2 clientTarget = (com.android.billingclient.api.A_2) target;
                    clientTarget.getClass();
                    // Cases 24, 25 and 27 share one shape: the fixed result Y.j goes through W_2.Ɋ
                    // to the client's h, and then the caller's listener receives that same result.
                    // Here the listener also gets an empty zzai list.
                    com.android.billingclient.api.E_2 result = com.android.billingclient.api.Y.j;
                    clientTarget.h(com.android.billingclient.api.W_2.Ɋ(24, 9, result));
                    zzai skuList = zzai.zzk();
                    ((DeferredCompleteListener) payload).onQueryResult(result, skuList);
                    return;
                }
                case 25: {
                    com.android.billingclient.api.A_2 clientTarget2 = (com.android.billingclient.api.A_2) target;
                    clientTarget2.getClass();
                    com.android.billingclient.api.E_2 result2 = com.android.billingclient.api.Y.j;
                    clientTarget2.h(com.android.billingclient.api.W_2.Ɋ(24, 7, result2));
                    // Same flow as case 24, with a different second number and an empty ArrayList
                    // for the listener.
                    ArrayList purchases = new ArrayList();
                    ((ResponseHolder) payload).deliverResult(result2, purchases);
                    return;
                }
                case 26: {
                    com.android.billingclient.api.A_2 clientTarget3 = (com.android.billingclient.api.A_2) target;
                    com.android.billingclient.api.E_2 result3 = (com.android.billingclient.api.E_2) payload;
                    // The payload result goes to the client's c.a listener with null as the second
                    // argument. When no listener is set, only a warning is logged and the result
                    // is dropped.
                    if (clientTarget3.c.a != null) {
                        clientTarget3.c.a.Ɋ(result3, null);
                    } else {
                        zzb.zzk("BillingClient", "No valid listener is set in BroadcastManager");
                    }
                    return;
                }
                case 27: {
                    com.android.billingclient.api.A_2 clientTarget4 = (com.android.billingclient.api.A_2) target;
                    clientTarget4.getClass();
                    com.android.billingclient.api.E_2 result4 = com.android.billingclient.api.Y.j;
                    // Same flow as case 24, but the listener gets only the result, through
                    // handleAcknowledgement.
                    clientTarget4.h(com.android.billingclient.api.W_2.Ɋ(24, 3, result4));
                    ((TaskDispatcher) payload).handleAcknowledgement(result4);
                    return;
                }
                case 28: {
                    Future future2 = (Future) target;
                    // A future that is already done or cancelled is left alone. The cancel,
                    // warning and callback therefore happen only for a task still running when
                    // this fires.
                    if (future2.isDone() || future2.isCancelled()) {
                        return;
                    }
                    // cancel(true) also interrupts the task's thread if it is running.
                    future2.cancel(true);
                    zzb.zzk("BillingClient", "Async task is taking too long, cancel it!");
                    Runnable timeoutCallback = (Runnable) payload;
                    // The payload callback is optional; null skips it.
                    if (timeoutCallback != null) {
                        timeoutCallback.run();
                    }
                    return;
                }
                default: {
                    ((l_2) target).zzd();
                    // When zzac.Ɋ() returns true, this same instance is handed to zzl().u and the
                    // branch returns without touching b.
                    if (zzac.Ɋ()) {
                        ((l_2) target).zzl().u(this);
                        return;
                    }
                    // b is read and zeroed before b() is called. b() therefore runs only when b
                    // was non-zero, and a repeat run finds 0 and does nothing.
                    boolean wasScheduled =
                            ((com.google.android.gms.measurement.internal.K_2) payload).b != 0L;
                    ((com.google.android.gms.measurement.internal.K_2) payload).b = 0L;
                    if (wasScheduled) {
                        ((com.google.android.gms.measurement.internal.K_2) payload).b();
                        return;
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns. The throw here only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String toString() {
        // For kind 0 the text starts from the simple class name with one entry holding the payload
        // handler. Every other kind uses Object's default form.
        switch (kind) {
            case 0: {
                AdLoadTracker tracker = new AdLoadTracker(C_2.class.getSimpleName(), 25);
                ToStringBuilder entry = new ToStringBuilder(19, false);
                ((ToStringBuilder) tracker.holder).next = entry;
                // The new entry is linked after the current holder and then becomes the holder, so
                // it is the last link in the chain.
                tracker.holder = entry;
                entry.value = (MultiHandler) payload;
                return tracker.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * The boolean only gives this overload a distinct signature and its value is never read. Note
     * that payload comes before target here.
     */
    public C_2(int kind, Object payload, Object target, boolean swapped) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * The request becomes the payload, the third argument is not stored, and kind comes last.
     */
    public C_2(Object target, TaskRequest request, Object unused, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = request;
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler accepts the throw. The
     * cast is unchecked, so the original Throwable, checked or not, propagates unchanged. The
     * declared return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
