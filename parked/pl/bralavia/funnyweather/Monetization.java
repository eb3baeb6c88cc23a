/*
 * Drives each monetization SDK, held as an enum constant, through init, consent, start and stop,
 * and re-evaluates them whenever asked. The static ensureProperState variants post one task per
 * constant to the main handler, staggered by index, and each task runs the instance
 * ensureProperState. That method checks readiness, location eligibility and an optional remote
 * flag, then calls the constant's initImpl, setConsentStatusImpl, startImpl or stopImpl. The
 * volatile flags mInitialized and mStarted carry progress between passes. Failures are wrapped in
 * SdkException and sent to ErrorReporter rather than thrown to the caller.
 */
package pl.bralavia.funnyweather;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import data.acquisition.sdk.core.Client;

import pl.bralavia.funnyweather.b.LException;
import pl.bralavia.funnyweather.a3.AdsListenerRegistry;
import pl.bralavia.funnyweather.support.LApplication;
import pl.bralavia.funnyweather.c3.AppInfo;
import pl.bralavia.funnyweather.c3.BidRequest;
import pl.bralavia.funnyweather.c3.PublisherInfo;
import pl.bralavia.funnyweather.cb.AdsState;
import pl.bralavia.funnyweather.df.PerfTimer;
import pl.bralavia.funnyweather.df.StoreUrlBuilder;
import pl.bralavia.funnyweather.g3.ProviderRegistry;
import pl.bralavia.funnyweather.ie.VendorProvider;
import pl.bralavia.funnyweather.ke.UsPrivacyBuilder;
import pl.bralavia.funnyweather.me.AdMobInitializer;
import pl.bralavia.funnyweather.oe.InitStep;
import pl.bralavia.funnyweather.oe.InitStepTracker;
import reporting.ErrorReporter;
import pl.bralavia.funnyweather.ye.ConsentType;
import pl.bralavia.funnyweather.z2.AdsSdk;

public enum Monetization {

	/**
	 * No remote flag gates ads, and the one-argument constructor marks them foreground-only, so
	 * ensureProperStateBackgroundOnly skips this constant.
	 */
	ADS(ConsentType.ADS_PERSONALIZATION) {
		@Override @SuppressLint("MissingPermission")
		public void initImpl(Context ctx) throws LException {
			PerfTimer timer = new PerfTimer("LFW_ADS", "init");
			// Each failure is reported once a later step fails too; the last one is rethrown.
			Throwable failure = null;
			// Names the step whose failure is held in failure, so it can be reported correctly if
			// AdMobInitializer also fails. Example: Nimbus fails, AdMob succeeds, AdMobInitializer
			// fails: onFail("init (Nimbus)", first) is called and the third throwable is wrapped
			// in LException.
			String failureStep = "init (Nimbus)";
			try {
				AdsSdk.init(ctx);
				{
					// Builds the static app description that AdsState.app exposes for later ad
					// requests.
					AppInfo a = new AppInfo();
					a.name = "FuWeather";
					a.domain = "funnyweather.example";
					a.bundle = "com.example.funnyweather.release";
					
					a.storeurl = StoreUrlBuilder.storeUrlFor("nimbus");
					a.paid = 0;
					a.ver = "12.1.1-beta (20220815 23:47)-release";
					a.privacypolicy = 1;

					PublisherInfo publisher = new PublisherInfo();
					publisher.domain = "weather-maker.example";
					publisher.name = "WeatherMaker";
					publisher.cat = new String[] {"IAB15-10", "IAB1-4", "IAB19"};
					a.publisher = publisher;

					a.cat = new String[] {"IAB15-10", "IAB1-4"};
					AdsState.app = a;
				}
				ProviderRegistry.providers.add(VendorProvider.INSTANCE);

				// Seeds the US privacy string from the stored consent value; setConsentStatusImpl
				// rebuilds it on every consent pass.
				String up = UsPrivacyBuilder.buildUsPrivacy(ConsentType.ADS_PERSONALIZATION.getValue(ctx));
				AdsSdk.usPrivacyString = up;

				// DEBUG_ADS is a constant false, so the test-device listener is not registered.
				if(DEBUG_ADS) {
					AdsSdk.debugMode = true;
					AdsSdk.AdsRequestOptions.TestDeviceListener listener = new AdsSdk.AdsRequestOptions.TestDeviceListener();
					AdsListenerRegistry.listeners.add(listener);
				}
			} catch(Throwable t) {
				// OutOfMemoryError escapes at once, skipping the aggregation and timer.stop().
				if(t instanceof OutOfMemoryError) {
					throw (OutOfMemoryError) t;
				}
				failure = t;
			}

			try {
				// AdMob is initialized only while the INITIALIZE_ADMOB remote flag is on.
				if(AppPrefs.FlagPrefs.INITIALIZE_ADMOB.get()) {
					MobileAds.initialize(ctx);

					RequestConfiguration config = new RequestConfiguration.Builder().build();
					MobileAds.setRequestConfiguration(config);
				}
			} catch(Throwable t) {
				if(t instanceof OutOfMemoryError) {
					throw (OutOfMemoryError) t;
				}
				if(failure != null) {
					onFail("init (Nimbus)", failure);
				}
				failure = t;
				failureStep = "init (AdMob)";
			}

			try {
				// Runs whatever happened in the two earlier steps.
				AdMobInitializer.init(ctx);
			} catch(Throwable t) {
				if(t instanceof OutOfMemoryError) {
					throw (OutOfMemoryError) t;
				}
				if(failure != null) {
					onFail(failureStep, failure);
				}
				failure = t;
			}

			timer.stop();
			if(failure != null) {
				// Only the last failure is thrown; earlier ones were already reported through
				// onFail. The caller then reports this one as "init".
				throw new LException(failure);
			}
		}

		// Ads need no work to start or stop; once consent passes, ensureProperState just marks
		// them started.
		@Override public void startImpl(Context ctx) { /* EMPTY */ }

		@Override public void stopImpl(Context ctx) { /* EMPTY */ }

		@Override public void setConsentStatusImpl(boolean status, Context ctx) throws Exception {
			try {
				String up = UsPrivacyBuilder.buildUsPrivacy(status);
				AdsSdk.usPrivacyString = up;

				// An existing bid request keeps only unity_buyeruid from its old ext. The new ext
				// replaces every other field with null, apart from the gdpr flag.
				BidRequest req = AdsState.bidRequest;
				if(req != null) {
					// Granted consent becomes gdpr 1, withdrawn consent becomes 0.
					Byte gdpr = status ? (byte) 1 : 0;
					BidRequest.Ext ext = req.ext;
					String unityBuyeruid = null;
					if(ext != null) {
						unityBuyeruid = ext.unity_buyeruid;
					}
					req.ext = new BidRequest.Ext(null, gdpr, unityBuyeruid);
				} else {
					Byte gdpr = status ? (byte) 1 : 0;
					BidRequest.Ext ext = new BidRequest.Ext(null, gdpr, null, 4, null);
					req = new BidRequest(0, null, 0, null, null, null, null, ext, 127, null);
				}
				AdsState.bidRequest = req;
			} catch(Throwable t) {
				if(t instanceof OutOfMemoryError) {
					throw (OutOfMemoryError) t;
				}
				// Other throwables are wrapped so that ensureProperState reports them as a
				// setConsentStatus failure.
				throw new Exception(t);
			}
		}
	},
	/**
	 * Gated by the QUADRANT_ENABLED remote flag and by its own consent. It is not foreground-only,
	 * so the background-only variant also schedules it.
	 */
	QUADRANT(AppPrefs.FlagPrefs.QUADRANT_ENABLED, ConsentType.QUADRANT_CONSENTED) {
		@Override public void initImpl(Context ctx) throws Exception {
			PerfTimer t = new PerfTimer("LFW_QUADRANT", "init");
			try {
				// When the crash flag is set, init returns quietly and still counts as successful,
				// so ensureProperState goes on to consent and start.
				if(LApplication.getInstance().prefs.getBoolean(PREF_KEY_QUADRANT_CRASHING, false)) {
					return;
				}
				// Only UnsatisfiedLinkError is converted here; any other throwable reaches
				// ensureProperState unchanged and is reported there.
				Client client = Client.ŷ();
				client.Ȳ(ctx);
			} catch(UnsatisfiedLinkError e) {
				throw new Exception(e);
			} finally {
				// The finally block stops the timer on the early return as well.
				t.stop();
			}
		}

		// Eligible when the location is unknown or outside the EU. Returning false makes
		// ensureProperState stop an already started instance.
		@Override public boolean isCurrentLocationEligible() {
			Locator.LocationInfo loc = Locator.getLocationInfo();
			return loc == null || !loc.isEu;
		}

		@Override public void startImpl(Context ctx) throws Exception {
			try {
				// With the crash flag set, start returns at once, and ensureProperState still
				// marks the SDK started.
				if(LApplication.getInstance().prefs.getBoolean(PREF_KEY_QUADRANT_CRASHING, false)) {
					return;
				}
				Client client = Client.ŷ();
				client.Ę(true);

				// Errors here are only printed, so startImpl still succeeds and mStarted becomes
				// true.
				try {
					data.acquisition.sdk.core.n s = client.ŷ;
					if(s != null) {
						s.ŋ();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} catch(UnsatisfiedLinkError e) {
				throw new Exception(e);
			}
		}
		@Override public void stopImpl(Context ctx) throws Exception {
			try {
				Client client = Client.ŷ();
				client.Ę(false);
			} catch(UnsatisfiedLinkError e) {
				throw new Exception(e);
			}
		}

		// Withdrawn consent stops the client. Granted consent does nothing here, because startImpl
		// runs next from ensureProperState once mStarted is false.
		@Override public void setConsentStatusImpl(boolean status, Context ctx) throws Exception {
			if(!status) {
				stopImpl(ctx);
			}
		}
	};
	public static final String PREF_KEY_QUADRANT_CRASHING = "qdrnt_crash";
	/**
	 * Null for ADS, which ensureProperState reads as always enabled.
	 */
	private final AppPrefs.FlagPrefs mRemoteEnabled;
	private final ConsentType mConsentStatus;
	private final String mSdkName;
	/**
	 * When true, the constant is skipped by ensureProperStateBackgroundOnly.
	 */
	private final boolean mForegroundOnly;
	
	/**
	 * Set just before initImpl runs, so a failed init is never retried for this constant.
	 */
	private volatile boolean mInitialized;
	/**
	 * True only after startImpl succeeded. It is cleared after a successful stop or a withdrawn
	 * consent, so the next allowed pass starts the SDK again.
	 */
	private volatile boolean mStarted;
	
	/**
	 * Every constant built this way gets the SDK name "quadrant", whichever constant it is.
	 */
	Monetization(AppPrefs.FlagPrefs remote, ConsentType status) {
		this.mSdkName = "quadrant";
		this.mRemoteEnabled = remote;
		this.mConsentStatus = status;
		this.mForegroundOnly = false;
	}
	
	Monetization(ConsentType status) {
		this.mSdkName = "ads";
		this.mRemoteEnabled = null;
		this.mConsentStatus = status;
		this.mForegroundOnly = true;
	}

	
	public static final boolean DEBUG_ADS = false;
	/**
	 * Cached values(); each constant's index sets its post delay.
	 */
	public static final Monetization[] ALL = values();


	
	/**
	 * readyToLoad is read once, when the tasks are scheduled. Example: appLoaded true gives ADS
	 * (index 0) a delay of 512 ms and QUADRANT (index 1) a delay of 1024 ms; appLoaded false gives
	 * 32 and 544.
	 */
	public static void ensureProperState(boolean appLoaded) {
		final LApplication a = LApplication.getInstance();
		InitStepTracker.startAll(new InitStep[] {InitStep.CORE_INIT, InitStep.LBLLNG});
		final boolean readyToLoad = a.isReady();
		for(int i=0,j=ALL.length; i<j; i++) {
			final Monetization sdk = ALL[i];
			LApplication.mainHandler.postDelayed(
				() -> sdk.ensureProperState(readyToLoad, a),
				512L * i + (appLoaded ? 512 : 32)
			);
		}
	}
	/**
	 * The index still comes from ALL, so QUADRANT (index 1) runs after 768 ms if appLoaded is
	 * true, or 544 ms if it is false.
	 */
	public static void ensureProperStateBackgroundOnly(boolean appLoaded) {
		final LApplication a = LApplication.getInstance();
		InitStepTracker.startAll(new InitStep[] {InitStep.CORE_INIT, InitStep.LBLLNG});
		final boolean readyToLoad = a.isReady();
		for(int i=0,j=ALL.length; i<j; i++) {
			final Monetization sdk = ALL[i];
			if(sdk.mForegroundOnly) {
				continue;
			}
			LApplication.mainHandler.postDelayed(
				() -> sdk.ensureProperState(readyToLoad, a),
				512L * i + (appLoaded ? 256 : 32)
			);
		}
	}
	
	
	
	/**
	 * Message example: "Failed to init SDK: ads".
	 */
	public static class SdkException extends Exception {
		public SdkException(String action, String sdkame, Throwable e) {
			super("Failed to " + action + " SDK: " + sdkame, e);
		}
	}
	
	public void ensureProperState(boolean readyToLoad, Context ctx) {
		// SDK calls always receive the application context, never the caller's Activity.
		ctx = ctx.getApplicationContext();
		InitStepTracker.mark(InitStep.REMOTE_CONFIG);
		boolean areAdsLoadingAllowed =
			readyToLoad && isCurrentLocationEligible()
			&& (mRemoteEnabled == null || mRemoteEnabled.get());
		if(areAdsLoadingAllowed) {
			boolean initOK = true;
			// The flag is set before the call, so an init that throws still counts as attempted.
			if(!mInitialized) {
				mInitialized = true;
				try {
					initImpl(ctx);
				} catch(Throwable t) {
					initOK = false;
					onFail("init", t);
				}
			}
			if(initOK) {
				boolean status;
				// Null consent counts as granted, and no consent hook is called.
				if(mConsentStatus == null) {
					status = true;
				} else {
					status = mConsentStatus.getValue(ctx);
					try {
						// Consent is pushed on every allowed pass, even when it has not changed.
						setConsentStatusImpl(status, ctx);
						if(!status) {
							mStarted = false;
						}
					} catch(Exception e) {
						// A consent-hook failure is reported, but the stored status still decides
						// whether startImpl runs below.
						onFail("setConsentStatus: " + status, e);
					}
				}
				if(status) {
					if(!mStarted) {
						if(!mInitialized) {
							ErrorReporter.report(new IllegalStateException("Failed to start. Not initialized SDK: " + mSdkName));
						} else {
							try {
								startImpl(ctx);
								// The flag is set only after startImpl returns, so a failed start
								// is retried on the next pass.
								mStarted = true;
							} catch(Throwable t) {
								onFail("start", t);
							}
						}
					}
				}
			}
		} else if(mStarted && mInitialized) {
			try {
				stopImpl(ctx);
				mStarted = false;
			} catch(Throwable t) {
				onFail("stop", t);
			}
		}
	}
	public abstract void initImpl(Context ctx) throws Exception;
	public abstract void startImpl(Context ctx) throws Exception;
	public abstract void stopImpl(Context ctx) throws Exception;

	/**
	 * Default consent hook does nothing.
	 */
	public void setConsentStatusImpl(boolean status, Context ctx) throws Exception {}

	/**
	 * Default is eligible everywhere; QUADRANT overrides this.
	 */
	public boolean isCurrentLocationEligible() {
		return true;
	}
	public void onFail(String action, Throwable t) {
		ErrorReporter.report(new SdkException(action, mSdkName, t));
	}
}
