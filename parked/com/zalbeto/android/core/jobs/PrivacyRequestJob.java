/*
 * Runs a background job that sends a shopper's privacy request to the GDPR compliance service and
 * retries it when the service reports failure. schedule packs a response id and the request into
 * job extras and queues the job to start now with exponential backoff. When the job runs,
 * bundleToParams reads the extras back. Extras that cannot be parsed end the job as FAILURE, and a
 * failed service call returns RESCHEDULE. On success the response is confirmed as synchronized,
 * then the manager is paused for an opt-out or restarted for an opt-in.
 */
package com.zalbeto.android.core.jobs;

import android.content.Context;

import com.zalbeto.android.core.ZalbetoManager;
import com.zalbeto.android.core.model.ShopperPrivacyRequest;
import com.zalbeto.android.core.services.ZalbetoLogger;
import com.zalbeto.android.core.services.GDPRComplianceService;
import com.zalbeto.android.core.services.PrivacyRequestResult;
import com.zalbeto.shadow.arrow.core.Try;
import com.zalbeto.shadow.com.evernote.android.job.Job;
import com.zalbeto.shadow.com.evernote.android.job.JobRequest;
import com.zalbeto.shadow.com.evernote.android.job.util.support.PersistableBundleCompat;
import com.zalbeto.shadow.com.kizitonwose.time.Interval;
import com.zalbeto.shadow.com.kizitonwose.time.Second;

import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PrivacyRequestJob extends Job {

	/**
	 * The same string is passed to JobRequest.Builder in schedule, so setUpdateCurrent(true)
	 * replaces a pending job that carries this tag.
	 */
	public static final String TAG = "com.zalbeto.android.core.job.PrivacyRequestJob";
	private static final String LOG_TAG = "PrivacyRequestJob";
	/**
	 * paramsToBundle and bundleToParams use literal strings with these same values, so renaming a
	 * key in only one place stops stored extras from being read back.
	 */
	private static final String KEY_REQUEST = "request";
	private static final String KEY_RESPONSE_ID = "responseId";
	public static final Companion Companion = new Companion(null);
	private final ZalbetoLogger logger;
	private final GDPRComplianceService gdprComplianceService;

	/**
	 * Does the work once the extras have been parsed. The Params overload below reaches it only
	 * when both the request and the response id were read.
	 */
	private final Result onRunJob(long responseId, ShopperPrivacyRequest request) {
		Result jobResult;
		PrivacyRequestResult result = this.gdprComplianceService.requestPrivacy(request);
		if (result instanceof PrivacyRequestResult.Failure) {
			// RESCHEDULE makes the job library retry with the backoff set in schedule.
			// confirmPrivacySynchronized is skipped, so the response stays unconfirmed until a
			// later attempt succeeds.
			this.logger.e(TAG, "GDPR request processing for response " + responseId + " failed: " + request + ". Rescheduling", ((PrivacyRequestResult.Failure)result).getReason());
			jobResult = Result.RESCHEDULE;
		} else {
			this.logger.d(TAG, "Privacy request handled");
			// Confirmation happens before the manager is paused or restarted. An option other than
			// the two cases below makes no manager call but still returns SUCCESS.
			this.gdprComplianceService.confirmPrivacySynchronized(responseId);
			switch(request.getOption()) {
				case GDPROptOut: {
					ZalbetoManager.Companion managerCompanion = ZalbetoManager.Companion;
					Context context = this.getContext();
					Intrinsics.checkNotNullExpressionValue(context, "context");
					managerCompanion.pauseIfNeeded$sdk_core_release(context);
					break;
				}
				case GDPROptIn:
					ZalbetoManager.Companion managerCompanion = ZalbetoManager.Companion;
					Context context = this.getContext();
					Intrinsics.checkNotNullExpressionValue(context, "context");
					managerCompanion.restartIfNeeded$sdk_core_release(context);
					break;
			}
			jobResult = Result.SUCCESS;
		}
		return jobResult;
	}

	@Override
	@NotNull
	protected Result onRunJob(@NotNull Params params) {
		Intrinsics.checkNotNullParameter(params, "params");
		// Parsing is wrapped in Try, so a malformed bundle arrives here as a Failure value instead
		// of throwing.
		Try parsed = Companion.bundleToParams(params.getExtras());
		if (parsed instanceof Try.Failure) {
			Throwable ex = ((Try.Failure)parsed).getException();
			Iterable keys = ((Set<String>)params.getExtras().keySet());
			Intrinsics.checkNotNullExpressionValue(keys, "params.extras.keySet()");
			// Only the key names are logged, joined with commas, to show what the extras held
			// without printing their values.
			String joinedKeys = CollectionsKt.joinToString$default(keys, ",", (CharSequence)null, (CharSequence)null, 0, (CharSequence)null, (Function1)null, 62, (Object)null);
			this.logger.e(LOG_TAG, "Unable to understand request params from extras: " + joinedKeys + ")", ex);
			// FAILURE rather than RESCHEDULE, because a retry would read the same extras and fail
			// to parse again.
			return Result.FAILURE;
		} else if (parsed instanceof Try.Success) {
			Pair value = (Pair)((Try.Success)parsed).getValue();
			return this.onRunJob(((Number)value.getFirst()).longValue(), (ShopperPrivacyRequest)value.getSecond());
		} else {
			throw new NoWhenBranchMatchedException();
		}
	}

	public PrivacyRequestJob(@NotNull ZalbetoLogger logger, @NotNull GDPRComplianceService gdprComplianceService) {
		super();
		Intrinsics.checkNotNullParameter(logger, "logger");
		Intrinsics.checkNotNullParameter(gdprComplianceService, "gdprComplianceService");
		this.logger = logger;
		this.gdprComplianceService = gdprComplianceService;
	}

	public static final class Companion {
		private final Try<Pair<Long, ShopperPrivacyRequest>> bundleToParams(PersistableBundleCompat bundle) {
			// The request is parsed first. If it fails, that exception is returned and responseId
			// is never read.
			Try attempt = ShopperPrivacyRequest.Companion.fromPersistableBundle(bundle.getPersistableBundleCompat("request"));
			Try result;
			if (attempt instanceof Try.Failure) {
				Throwable ex = ((Try.Failure)attempt).getException();
				result = Try.Companion.raise((Throwable)ex);
			} else {
				if (!(attempt instanceof Try.Success)) {
					throw new NoWhenBranchMatchedException();
				}

				ShopperPrivacyRequest request = (ShopperPrivacyRequest)((Try.Success)attempt).getValue();
				Try.Companion tryCompanion = Try.Companion;
				Try responseIdTry;
				try {
					// A missing key yields the default 0, so a bundle holding a valid request but
					// no responseId still parses, as (0, request).
					Long storedId = bundle.getLong("responseId", 0L);
					responseIdTry = (Try)(new Try.Success(storedId));
				} catch (Throwable e) {
					responseIdTry = (Try)(new Try.Failure(e));
				}

				if (responseIdTry instanceof Try.Failure) {
					Throwable ex = ((Try.Failure)responseIdTry).getException();
					attempt = (Try)(new Try.Failure(ex));
				} else {
					if (!(responseIdTry instanceof Try.Success)) {
						throw new NoWhenBranchMatchedException();
					}

					long responseId = ((Number)((Try.Success)responseIdTry).getValue()).longValue();
					// The pair order (id, request) must match getFirst and getSecond in
					// onRunJob(Params).
					Pair payload = new Pair(responseId, request);
					attempt = (Try)(new Try.Success(payload));
				}

				result = attempt;
			}

			return result;
		}

		private final PersistableBundleCompat paramsToBundle(long responseId, ShopperPrivacyRequest request) {
			PersistableBundleCompat bundle = new PersistableBundleCompat();
			bundle.putPersistableBundleCompat("request", request.toPersistableBundle());
			bundle.putLong("responseId", responseId);
			return bundle;
		}

		/**
		 * backoffInterval is converted to milliseconds. For example, 30 seconds gives an initial
		 * backoff of 30000 ms, which the EXPONENTIAL policy increases on each reschedule.
		 */
		public final void schedule(long responseId, @NotNull ShopperPrivacyRequest privacyRequest, @NotNull Interval<Second> backoffInterval) {
			Intrinsics.checkNotNullParameter(privacyRequest, "privacyRequest");
			Intrinsics.checkNotNullParameter(backoffInterval, "backoffInterval");
			(new JobRequest.Builder("com.zalbeto.android.core.job.PrivacyRequestJob")).setBackoffCriteria(backoffInterval.getInMilliseconds().getLongValue(), JobRequest.BackoffPolicy.EXPONENTIAL).setUpdateCurrent(true).setExtras(this.paramsToBundle(responseId, privacyRequest)).startNow().build().scheduleAsync();
		}

		private Companion() {
		}

		/**
		 * Only delegates to the private constructor. The marker argument is not used.
		 */
		public Companion(DefaultConstructorMarker $constructor_marker) {
			this();
		}
	}
}
