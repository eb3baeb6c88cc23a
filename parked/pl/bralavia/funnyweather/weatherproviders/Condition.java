/*
 * Enumerates weather conditions, each with a stable numeric code, an icon drawable, a significance
 * rank and a precipitation flag. Four constants override adjustToTime, so SUNNY and MOONY, and the
 * two partly-cloudy variants, swap depending on whether it is day; all the others return
 * themselves. Parcelling goes through ParcelEnumSets with the VALUES array. A static helper maps
 * an icon drawable back to a condition code.
 */
package pl.bralavia.funnyweather.weatherproviders;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import pl.bralavia.funnyweather.release.R;
import pl.bralavia.funnyweather.utils.ParcelEnumSets;
import pl.bralavia.funnyweather.utils.ParcelableEnum;
import pl.bralavia.lserial.SerialEnum;

public enum Condition implements ParcelableEnum<Condition>, SerialEnum {
	/**
	 * Codes run from 0 to 12 in declaration order. The last argument is the significance used by
	 * isMoreSignificantThan, with INVALID lowest at -1.
	 */
	INVALID              (0, R.drawable.cloud_question,                     -1),
	OVERCAST             (1, R.drawable.weather_cloudy,                      0) ,
	PARTLYCLOUDY_DAY     (2, R.drawable.weather_partlycloudy,                0) {
		@Override
		public Condition adjustToTime(final boolean isDay) {
			if (isDay) return this;
			else return PARTLYCLOUDY_NIGHT;
		}
	},
	PARTLYCLOUDY_NIGHT   (3, R.drawable.weather_partlycloudy_night,          0) {
		@Override
		public Condition adjustToTime(final boolean isDay) {
			if (isDay) return PARTLYCLOUDY_DAY;
			else return this;
		}
	},
	FOG                  (4, R.drawable.weather_fog,          2),
	RAIN                 (5, true, R.drawable.weather_rainy,      3),
	WIND                 (6, R.drawable.weather_windy_variant,                       1),
	SUNNY                (7, R.drawable.weather_sunny,              0) {
		@Override
		public Condition adjustToTime(final boolean isDay) {
			if (isDay) return this;
			else return MOONY;
		}
	},
	MOONY                (8, R.drawable.weather_night,              0) {
		@Override
		public Condition adjustToTime(final boolean isDay) {
			if (isDay) return SUNNY;
			else return this;
		}
	},
	SNOW                 (9, true, R.drawable.weather_snowy,      5),
	THUNDER              (10, true, R.drawable.weather_lightning,  6),
	POURING              (11, true, R.drawable.weather_pouring,    4),
	SLEET                (12, true, R.drawable.weather_snowy,      5);



	public final int code;
	public final  int icon;
	private final int mSignificance;
	private final boolean mPrecipitation;

	/**
	 * The three-argument form leaves the precipitation flag false.
	 */
	Condition(int code, int circle, int significance) {
		this.code = code;
		icon = circle;
		mSignificance = significance;
		mPrecipitation = false;
	}

	Condition(int code, boolean precipitation, int circle, int significance) {
		this.code = code;
		mPrecipitation = precipitation;
		icon = circle;
		mSignificance = significance;
	}

	/**
	 * The default for conditions with no day or night variant: the time flag is ignored.
	 */
	public Condition adjustToTime(@SuppressWarnings("unused") final boolean isDay) {
		return this;
	}

	/**
	 * Strictly greater only, so equal ranks such as SNOW and SLEET, both 5, give false in either
	 * direction.
	 */
	public boolean isMoreSignificantThan(Condition condition) {
		return mSignificance > condition.mSignificance;
	}

	@Override
	public String toString() {
		return "Condition{" +
			"name=" + name() +
			", code=" + code +
			'}';
	}

	@SuppressWarnings("SameReturnValue")
	@Override
	public int describeContents() {
		return ParcelEnumSets.describeContents(this);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelEnumSets.writeToParcel(this, dest, flags);
	}

	@Keep
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
		@Override
		public Condition createFromParcel(Parcel in) {
			// VALUES is read only when this runs, and by then static initialisation has assigned
			// it despite its later declaration.
			return ParcelEnumSets.createFromParcel(in, VALUES);
		}

		@Override
		public Condition[] newArray(int size) {
			return new Condition[size];
		}
	};
	/**
	 * Cached so createFromParcel does not allocate a fresh array from values() on each call.
	 */
	private static final Condition[] VALUES = values();

	@Override
	public Condition getThis() {
		return this;
	}

	@Override
	public final String getSerialName() {
		return "Cond";
	}

	@Override
	public long getSerialVersion() {
		return 1;
	}


	public boolean isPrecipitation() {
		return mPrecipitation;
	}

	/**
	 * Maps an icon drawable to a condition code with a switch. SNOW and SLEET share weather_snowy,
	 * so that drawable yields SNOW's 9. Any unlisted drawable, including cloud_question and
	 * weather_cloudy, yields OVERCAST's 1.
	 */
	public static int convertDivCondToWearConditionCode(int divConditionIcon){
		switch (divConditionIcon){
			case R.drawable.weather_fog:               return FOG.code;
			case R.drawable.weather_lightning:         return THUNDER.code;
			case R.drawable.weather_night:                return MOONY.code;
			case R.drawable.weather_partlycloudy:          return PARTLYCLOUDY_DAY.code;
			case R.drawable.weather_partlycloudy_night:    return PARTLYCLOUDY_NIGHT.code;
			case R.drawable.weather_pouring:       return POURING.code;
			case R.drawable.weather_rainy:          return RAIN.code;
			case R.drawable.weather_snowy:          return SNOW.code;
			case R.drawable.weather_sunny:         return SUNNY.code;
			case R.drawable.weather_windy_variant:       return WIND.code;
			default: return OVERCAST.code;
		}
	}


}
