package com.zalbeto.android.core.model;

import kotlin.a;

import pl.bralavia.funnyweather.gp.G;
import pl.bralavia.funnyweather.gp.Q;

@a(Ś = {"Lcom/zalbeto/android/core/model/ZalbetoState;", "", "Lcom/zalbeto/android/core/model/EventHandler;", "(Ljava/lang/String;I)V", "READY", "STARTED", "RUNNING", "Companion", "sdk-core_release"}, Ɠ = "\0\u0010\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\u0002\u0018\u0002\n\u0002\b\u0006\b\u0086\u0001\u0018\0 \u00072\b\u0012\u0004\u0012\u00020\u00000\u00012\u00020\u0002:\u0001\u0007B\u0007\b\u0002¢\u0006\u0002\u0010\u0003j\u0002\b\u0004j\u0002\b\u0005j\u0002\b\u0006¨\u0006\b")
public enum ZalbetoState
		implements EventHandler {
	READY {
		@Override
		public ZalbetoState next(SdkAction sdkAction) {
			G.Ś(sdkAction,
					"sdkAction");
			switch (sdkAction) {
				case START_CALLED:
					return STARTED;
				default:
					return this;
			}
		}
	},
	STARTED {
		@Override
		public ZalbetoState next(SdkAction sdkAction) {
			G.Ś(sdkAction,
					"sdkAction");
			switch (sdkAction) {
				case STOP_CALLED:
					return READY;
				case JOBS_STARTED:
					return ZalbetoState.RUNNING;
				default:
					return this;
			}
		}
	},
	RUNNING {
		@Override
		public ZalbetoState next(SdkAction sdkAction) {
			G.Ś(sdkAction,
					"sdkAction");
			switch (sdkAction) {
				case STOP_CALLED:
					return READY;
				case JOBS_STOPPED:
					return ZalbetoState.STARTED;
				default:
					return this;
			}
		}
	};

	public static final Companion Companion = new Companion(null);
	private static final ZalbetoState initial = READY;

	@a(Ś = {"Lcom/zalbeto/android/core/model/ZalbetoState$Companion;", "", "()V", "initial", "Lcom/zalbeto/android/core/model/ZalbetoState;", "getInitial", "()Lcom/zalbeto/android/core/model/ZalbetoState;", "sdk-core_release"}, Ɠ = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002¢\u0006\u0002\u0010\u0002R\u0011\u0010\u0003\u001a\u00020\u0004¢\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006¨\u0006\u0007")
	public static final class Companion {
		private Companion() {
		}

		public Companion( Q marker) {
			this();
		}

		public final ZalbetoState getInitial() {
			return ZalbetoState.initial;
		}
	}
}
