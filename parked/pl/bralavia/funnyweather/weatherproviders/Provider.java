/*
 * Lists the weather data providers, with each constant building its own WeatherClient and
 * optionally disabling itself through a flag. getDefault picks a provider from feature flags, the
 * network or country, and a string preference. getProviderInfo combines that default with the
 * user's stored choice, which is read only when isChangingAllowed permits it, and ProviderInfo
 * falls back to the default when that choice is missing or disabled. Code names drive lookup,
 * getCode, getKey and toString, while UI names feed selection lists in the same order.
 */
package pl.bralavia.funnyweather.weatherproviders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import j$.util.StringJoiner;

import java.util.Arrays;
import java.util.Comparator;

import pl.bralavia.commons.ParcelableEnum;
import pl.bralavia.funnyweather.AppPrefs;
import pl.bralavia.funnyweather.Locator;
import pl.bralavia.funnyweather.NetworkUtils;
import pl.bralavia.funnyweather.SelectableLocation;
import pl.bralavia.funnyweather.support.LApplication;
import pl.bralavia.funnyweather.coding.Codeable;
import reporting.ErrorReporter;
import pl.bralavia.funnyweather.miscdata.LLocation;
import pl.bralavia.funnyweather.preferences.PreferenceScope;
import pl.bralavia.funnyweather.providerinfo.ProviderConfig;
import pl.bralavia.funnyweather.providerinfo.ProviderNames;
import pl.bralavia.funnyweather.serial.SerialEnum;
import pl.bralavia.funnyweather.settings.Preferences;
import pl.bralavia.funnyweather.util.EnumCreator;
import pl.bralavia.funnyweather.util.ParcelHelper;
import pl.bralavia.funnyweather.util.Selectable;

/**
 * This enum represents weather providers we can use
 */
public enum Provider implements Codeable, ParcelableEnum<Provider>, SerialEnum, Selectable
{
	/**
	 * The first two arguments are the code name used for lookup and serial keys and the label
	 * shown in the UI.
	 */
	AERIS("aeris", "AerisWeather", null) {
		@Override
		public WeatherClient getClient(final Context context, final SelectableLocation location) {
			return new AerisClient(context, location);
		}
	},
	/**
	 * ACCU is skipped by next() and by ProviderInfo's choice whenever its flag is off.
	 */
	ACCU("accu", "AccuWeather", null) {
		@Override public WeatherClient getClient(final Context context, final SelectableLocation location) {
			return new AccuClient(context, location);
		}

		@Override
		public boolean isEnabled() {
			return AppPrefs.FlagPrefs.ACCUWEATHER_ENABLED.get();
		}
	};
	/**
	 * Used whenever no usable default preference exists.
	 */
	public static final Provider STATIC_DEFAULT = AERIS;

	/**
	 * Holds the single values() array that lookups, next() and the name lists index by ordinal, so
	 * they all share declaration order.
	 */
	public static final Provider[] ALL = Provider.values();
	@Keep
	public static final Parcelable.Creator<Provider> CREATOR =
			(Parcelable.Creator<Provider>) (Parcelable.Creator) new EnumCreator(ALL, ProviderNames.INSTANCE);

	public final String mCodeName;
	public final String mUiName;

	Provider(String code, String uiName, ProviderConfig config) {
		mCodeName = code;
		mUiName = uiName;
	}

	/**
	 * Matching is exact and case-sensitive, unlike getDefault, which lowercases first. Null gives
	 * the default; "darksky" gives the default without a report; any other unknown name is
	 * reported and then also gives the default.
	 */
	public static Provider fromName(final String name) {
		if (name == null) {
			return getDefault();
		}
		for (final Provider p : ALL) {
			if (p.mCodeName.equals(name)) {
				return p;
			}
		}

		if(name.equals("darksky")) {
			return getDefault();
		}

		ErrorReporter.report(new IllegalArgumentException(name));
		return getDefault();
	}

	/**
	 * A null array gives the text "null". The array passed in is reordered by declaration order,
	 * nulls last, and the names are joined with '_'.
	 */
	public static String getCodeNames(final Provider[] arr) {
		if (arr == null) return "null";
		Arrays.sort(arr, Comparator.nullsLast(Comparator.naturalOrder()));
		final StringBuilder sb = new StringBuilder(16);
		final int length = arr.length;
		// Example: [ACCU, null, AERIS] is sorted to [AERIS, ACCU, null] and yields "aeris_accu";
		// the separator is added only when a non-null entry follows, and an empty array gives "".
		for (int i = 0; i < length; i++) {
			final Provider iter = arr[i];
			if (iter != null) {
				sb.append(iter.mCodeName);
				if (i < length - 1 && arr[i + 1] != null) {
					sb.append('_');
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Marked for a worker thread because it reads preferences and getDefault may query the network
	 * state.
	 */
	@WorkerThread
	public static Provider getCurrent(SharedPreferences androidPreferences) {
		return getProviderInfo(androidPreferences).mProviderToUse;
	}

	/**
	 * Checked in order: the Poland flag plus a Polish network or country returns ACCU, then the
	 * lowercased default preference is matched, and null, empty or unknown values end at
	 * STATIC_DEFAULT.
	 */
	@NonNull public static Provider getDefault() {
		final boolean usePoland = AppPrefs.FlagPrefs.ACCUWEATHER_DEFAULT_IN_POLAND.get()
				&& (NetworkUtils.isPolishNetwork(LApplication.getInstance()) || Locator.getCountry() == Locator.Country.POLAND);
		if (usePoland) {
			return ACCU;
		}
		final String prefName = AppPrefs.StringPrefs.DEFAULT_WEATHER_PROVIDER.get();
		if (prefName == null || prefName.isEmpty()) {
			return STATIC_DEFAULT;  // AERIS
		}
		final String lowerCase  = prefName.toLowerCase();
		for (final Provider p : ALL) {
			if (p.mCodeName.equals(lowerCase)) {
				return p;
			}
		}
		// Unknown names are reported before falling back; "darksky" alone falls back silently.
		if (!TextUtils.equals("darksky", lowerCase)) { // darksky is allowed
			ErrorReporter.report(new IllegalArgumentException(lowerCase));
		}
		return STATIC_DEFAULT;
	}

	/**
	 * When changing is not allowed, ownProvider stays null, so ProviderInfo always resolves to the
	 * default.
	 */
	@NonNull
	@WorkerThread
	public static ProviderInfo getProviderInfo(SharedPreferences androidPreferences) {
		Provider ownProvider = null;
		if (isChangingAllowed()) {
			ownProvider = (Provider) Preferences.WEATHER_PROVIDER.getValue(androidPreferences, PreferenceScope.LOCAL);
		}

		Provider defaultProvider = getDefault();
		return new ProviderInfo(defaultProvider, ownProvider);
	}

	/**
	 * Entries line up index for index with getCodeNames(), so a position chosen in a UI list maps
	 * to the same provider.
	 */
	public static String[] getUiNames() {
		int length = ALL.length;
		String[] ret = new String[length];
		for(int i=0; i<length; i++) {
			ret[i] = ALL[i].mUiName;
		}
		return ret;
	}

	public abstract WeatherClient getClient(final Context context, final SelectableLocation loc);

	@NonNull
	@Override
	public String getCode() {
		return mCodeName;
	}

	@NonNull
	public String getKey() {
		return getCode();
	}

	/**
	 * Dev mode always allows changing; otherwise the last known location must have country "PL",
	 * and a missing location means not allowed.
	 */
	public static boolean isChangingAllowed() {
		if (LApplication.getInstance().isDevMode()) {
			return true;
		}
		final LLocation loc = Locator.getLastLocation();
		final boolean isPoland = loc != null && "PL".equals(loc.country);
		if (isPoland) {
			return true;
		}
		return false;
	}

	public boolean isEnabled() {
		return true;
	}

	public Provider next() {
		return next(this);
	}

	/**
	 * Walks the providers in a circle starting after this one and returns the first that is
	 * enabled and not excluded; this provider is checked last. Example: AERIS.next() checks ACCU
	 * and, if ACCU is disabled, wraps to AERIS, which is excluded, so it returns null.
	 */
	public Provider next(@NonNull Provider... exclude) {
		final Provider first = this.ordinal() == ALL.length - 1 ? ALL[0] : ALL[this.ordinal() + 1];
		Provider ret = first;

		do {
			if (ret.isEnabled()) {
				boolean excluded = false;
				for (final Provider p : exclude) {
					if (p == ret) {
						excluded = true;
						break;
					}
				}
				if (!excluded) {
					return ret;
				}
			}
			// Wraps from the last ordinal back to index 0; the loop stops once it returns to its
			// starting point.
			ret = ret.ordinal() == ALL.length - 1 ? ALL[0] : ALL[ret.ordinal() + 1];
		} while (ret != first);
		return null;
	}

	public static String[] getCodeNames() {
		int length = ALL.length;
		String[] ret = new String[length];
		for(int i=0; i<length; i++) {
			ret[i] = ALL[i].mCodeName;
		}
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressLint("Override")
	@NonNull
	@Override
	public Provider getThis() {
		return this;
	}

	/**
	 * Returns the code name, so ProviderInfo.toString prints "aeris" rather than the constant
	 * name.
	 */
	@Override
	public String toString() {
		return mCodeName;
	}

	@SuppressLint("Override")
	@SuppressWarnings("NullableProblems")
	@NonNull
	@Override
	public final String getSerialName() {
		return "Prov";
	}

	@SuppressLint("Override")
	@Override
	public long getSerialVersion() {
		return 1;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		ParcelHelper.writeEnum(this, parcel);
	}

	/**
	 * Pairs the provider to use with a flag; mFallback is true only when the single-argument
	 * constructor is used.
	 */
	public static final class ProviderInfo {
		public final Provider mProviderToUse;
		public final boolean  mFallback;

		public ProviderInfo(Provider providerToUse) {
			this.mProviderToUse = providerToUse;
			this.mFallback = true;
		}

		public ProviderInfo(Provider defaultProvider, Provider ownProvider) {
			// Example: a stored ACCU choice with its flag off is replaced by the default provider.
			Provider providerToUse = ownProvider != null && ownProvider.isEnabled() ? ownProvider : defaultProvider;

			this.mProviderToUse = providerToUse;
			this.mFallback = false;
		}

		@Override
		public final String toString() {
			return new StringJoiner(", ", ProviderInfo.class.getSimpleName() + "[", "]")
					.add("mProviderToUse=" + mProviderToUse)
					.add("mFallback=" + mFallback)
					.toString();
		}
	}
}
