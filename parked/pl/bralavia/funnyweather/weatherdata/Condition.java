/*
 * Defines the weather conditions the app can show, each carrying a numeric code, a category, a
 * drawable icon and a significance rank. Static helpers turn a cloud fraction, a precipitation
 * rate with a temperature, or an icon resource into a condition or its code. Day and night
 * variants are swapped through adjustToTime, and isDay is derived from that swap. Parcelling goes
 * through ParcelHelper and an EnumCreator built with ConditionNames, and serial output uses the
 * name "Cond" at version 1.
 */
package pl.bralavia.funnyweather.weatherdata;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import pl.bralavia.commons.ParcelableEnum;
import pl.bralavia.funnyweather.coding.Codeable;
import pl.bralavia.funnyweather.release.R;
import pl.bralavia.funnyweather.serial.SerialEnum;
import pl.bralavia.funnyweather.util.EnumCreator;
import pl.bralavia.funnyweather.util.ParcelHelper;
import pl.bralavia.funnyweather.weathertypes.ConditionNames;

public enum Condition implements Codeable, ParcelableEnum<Condition>, SerialEnum {
	/**
	 * Constructor arguments are code, category, icon and significance. INVALID's -1 is the lowest
	 * rank, so every other condition outranks it in isMoreSignificantThan, and THUNDER's 6 is the
	 * highest.
	 */
	INVALID(0, Category.OTHER, R.drawable.cloud_question, -1),
	OVERCAST(1, Category.CLOUD, R.drawable.weather_cloudy, 0),
	/**
	 * Only the four time-dependent constants override adjustToTime, each pointing at its day or
	 * night partner; their getKey overrides return the same code string as the base method.
	 */
	PARTLYCLOUDY_DAY(2, Category.CLOUD, R.drawable.weather_partlycloudy, 0) {
		@Override public Condition adjustToTime(final boolean isDay) { return isDay ? this : PARTLYCLOUDY_NIGHT; }
		@Override       public String getKey() { return getCode(); }
	},
	PARTLYCLOUDY_NIGHT(3, Category.CLOUD, R.drawable.weather_partlycloudy_night, 0) {
		@Override public Condition adjustToTime(final boolean isDay) { return isDay ? PARTLYCLOUDY_DAY : this; }
		@Override       public String getKey() { return getCode(); }
	},
	FOGGY(4, Category.OTHER, R.drawable.weather_fog, 2),
	RAINY(5, Category.PRECIP, R.drawable.weather_rainy, 3),
	WINDY(6, Category.OTHER, R.drawable.weather_windy_variant, 1),
	SUNNY(7, Category.CLOUD, R.drawable.weather_sunny, 0) {
		@Override public Condition adjustToTime(final boolean isDay) { return isDay ? this : MOONY; }
		@Override       public String getKey() { return getCode(); }
	},
	MOONY(8, Category.CLOUD, R.drawable.weather_night, 0) {
		@Override public Condition adjustToTime(final boolean isDay) { return isDay ? SUNNY : this; }
		@Override       public String getKey() { return getCode(); }
	},
	SNOWY(9, Category.PRECIP, R.drawable.weather_snowy, 5),
	THUNDER(10, Category.PRECIP, R.drawable.weather_lightning, 6),
	POURING(11, Category.PRECIP, R.drawable.weather_pouring, 4),
	SLEET(12, Category.PRECIP, R.drawable.weather_snowy, 5),
	;

	@Keep
	public static final Parcelable.Creator<Condition> CREATOR =
			(Parcelable.Creator<Condition>) (Parcelable.Creator) new EnumCreator(Condition.values(), ConditionNames.INSTANCE);

	/**
	 * code is the number exposed as a string by getCode and getKey; icon is the drawable resource
	 * id.
	 */
	public final int code, icon;
	private final Category mType;
	private final int mSignificance;

	Condition(final int code, final Category type, final int iconResource, final int significance) {
		this.code = code;
		mType = type;
		icon = iconResource;
		mSignificance = significance;
	}

	/**
	 * Checks run in order and the first matching drawable wins; unlisted icons such as
	 * cloud_question or weather_cloudy fall through to OVERCAST's code 1, and SLEET's shared snowy
	 * icon yields SNOWY's code 9.
	 */
	public static int convertDivCondToWearConditionCode(@DrawableRes final int icon) {
		if (icon == R.drawable.weather_sunny) return SUNNY.code;
		if (icon == R.drawable.weather_rainy) return RAINY.code;
		if (icon == R.drawable.weather_snowy) return SNOWY.code;
		if (icon == R.drawable.weather_fog)  return FOGGY.code;
		if (icon == R.drawable.weather_partlycloudy) return PARTLYCLOUDY_DAY.code;
		if (icon == R.drawable.weather_partlycloudy_night) return PARTLYCLOUDY_NIGHT.code;
		if (icon == R.drawable.weather_windy_variant) return WINDY.code;
		if (icon == R.drawable.weather_lightning) return THUNDER.code;
		if (icon == R.drawable.weather_night) return MOONY.code;
		if (icon == R.drawable.weather_pouring) return POURING.code;
		return OVERCAST.code;
	}

	/**
	 * Thresholds are inclusive and always give the day variant: 0.3 gives SUNNY, 0.7 gives
	 * PARTLYCLOUDY_DAY, 0.95 gives OVERCAST, and NaN fails every comparison and also gives
	 * OVERCAST.
	 */
	public static Condition getCloudCondition(final double cloudiness) {
		if (cloudiness <= 0.2) return SUNNY;
		if (cloudiness <= 0.4) return SUNNY;
		if (cloudiness <= 0.7) return PARTLYCLOUDY_DAY;
		if (cloudiness <= 0.9) return PARTLYCLOUDY_DAY;
		return OVERCAST;
	}

	/**
	 * A known temperature below zero gives SNOWY whatever the rate, so -2 °C at 15 mm/h is SNOWY
	 * while 5 °C at 15 mm/h is POURING; a temperature the validator marks unknown takes the rain
	 * path.
	 */
	public static Condition getPrecipitationCondition(final double mmPerHour, final double celsiusDegrees) {
		return celsiusDegrees < 0.0 && !WeatherRaw.Validator.isUnknown(celsiusDegrees) ? SNOWY : getRainCondition(mmPerHour);
	}

	@SuppressLint("Override")
	@NonNull
	@Override
	public Condition getThis() { return this; }

	@Override
	public String toString() {
		return "Condition{" + "name=" + name() + ", code=" + code + '}';
	}

	/**
	 * 10.0 mm/h is still RAINY and 10.1 is POURING; NaN fails the comparison and gives POURING.
	 */
	public static Condition getRainCondition(final double mmPerHour) {
		return mmPerHour <= 10.0 ? RAINY : POURING;
	}

	/**
	 * The base behaviour keeps the condition unchanged for both day and night.
	 */
	public Condition adjustToTime(boolean isDay) {
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	@androidx.annotation.NonNull
	public String getCode() {
		return String.valueOf(code);
	}

	public String getKey() {
		return getCode();
	}

	@NonNull
	@Override
	public final String getSerialName() {
		return "Cond";
	}

	@Override
	public long getSerialVersion() {
		return 1L;
	}

	/**
	 * A condition counts as day when asking for its day form returns itself, so only MOONY and
	 * PARTLYCLOUDY_NIGHT report false and all conditions without a time variant report true.
	 */
	public boolean isDay() {
		return this == this.adjustToTime(true);
	}

	public boolean isPrecipitation() {
		return mType == Category.PRECIP;
	}

	public boolean isCloudBased() {
		return mType == Category.CLOUD;
	}

	/**
	 * The comparison is strict, so equally ranked conditions such as SNOWY and SLEET, both 5,
	 * return false in either direction.
	 */
	public boolean isMoreSignificantThan(final Condition other) {
		return mSignificance > other.mSignificance;
	}

	/**
	 * The layout written here must match what CREATOR's EnumCreator reads back.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		ParcelHelper.writeEnum(this, parcel);
	}

	public enum Category { CLOUD, PRECIP, WIND, OTHER }
}
