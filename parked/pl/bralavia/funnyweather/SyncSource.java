/*
 * Names each event that can trigger a weather sync and holds its flags. These cover the key,
 * forced activity refresh, whether current and forecast data are needed, the notification channel
 * and whether the request runs in the background. Four constructors set these per group of
 * constants; the field initializers fix some values whatever the arguments are. fromString turns a
 * stored key back into its constant, and Parcelable support goes through ParcelHelper and
 * EnumCreator.
 */
package pl.bralavia.funnyweather;

import android.os.Parcel;
import android.os.Parcelable;

import pl.bralavia.commons.ParcelableEnum;
import pl.bralavia.funnyweather.de.EnumCreator;
import pl.bralavia.funnyweather.de.ParcelHelper;
import pl.bralavia.funnyweather.df.NotificationChannelType;
import pl.bralavia.funnyweather.ee.SerialEnum;

public enum SyncSource implements ParcelableEnum<SyncSource>, SerialEnum {

	/**
	 * The no-argument constructor sets the key "NewWidgetProvider onUpdate()", a background
	 * request that needs current and forecast data and has no channel.
	 */
	NEW_WIDGET_ON_UPDATE(),

	/**
	 * Foreground sources that force an activity refresh and need both kinds of data.
	 */
	MAIN_ACTIVITY_ON_START("MainActivity onStart()", true, true, true),
	MAIN_ACTIVITY_CITY_SELECTOR("MainActivity city selector", true, true, true),
	MAIN_ACTIVITY_TOOLBAR("MainActivity Toolbar", true, true, true),
	MAIN_ACTIVITY_LOCATION_SETTINGS_FIXED("MainActivity loc settings fixed", true, true, true),
	MAIN_ACTIVITY_LOCATION_PERM_GRANTED("MainActivity loc perm grented", true, true, true),
	SWIPE_REFRESH("Swipe2Refresh", true, true, true),
	CUST_LOC("custLoc", true, true, true),
	SETTINGS_CHANGED("General settings changed", true, true, true),

	/**
	 * Background sources bound to the PERIODIC channel, with the forecast required here.
	 */
	PERIODIC_NOTIFICATION("Notification", true, NotificationChannelType.NotificationChannel.PERIODIC),
	PERIODIC_NOTIFICATION_PRESYNC("Notification presync", true, NotificationChannelType.NotificationChannel.PERIODIC),
	/**
	 * Fixed key "Persistent notification setting changed"; it is not a background request.
	 */
	PERSISTENT_NOTIFICATION_SETTING_CHANGED(NotificationChannelType.NotificationChannel.PERSISTENT),

	/**
	 * A foreground source with no forced refresh.
	 */
	WIDGET_SETTING_CHANGED("Widget setting changed", false, true, true),

	/**
	 * A background source on the PERSISTENT channel that does not require the forecast.
	 */
	PERSISTENT_NOTIFICATION("Persistent notification", false, NotificationChannelType.NotificationChannel.PERSISTENT),
	/**
	 * Does not require current data; the forecast is still required.
	 */
	HOURLY_ACTIVITY("Hourly activity", true, false, true);
	/**
	 * Declared before CREATOR, so it is already filled when CREATOR is built.
	 */
	public static final SyncSource[] ALL = values();

	private final String mKey;
	private final boolean mForceRefreshActivities;
	private final boolean mRequiresCurrent;
	private final boolean mRequiresForecast;
	private final NotificationChannelType.NotificationChannel mNotification;
	private final boolean mBackgroundRequest;

	SyncSource() {
		this.mKey = "NewWidgetProvider onUpdate()";

		this.mForceRefreshActivities = false;
		mBackgroundRequest = true;
		mRequiresCurrent = true;
		mRequiresForecast = true;
		mNotification = null;
	}
	SyncSource(String key, boolean requiresForecast, NotificationChannelType.NotificationChannel notification) {
		this.mKey = key;
		this.mForceRefreshActivities = false;
		mBackgroundRequest = true;
		mRequiresCurrent = true;
		mRequiresForecast = requiresForecast;
		mNotification = notification;
	}
	SyncSource(NotificationChannelType.NotificationChannel notification) {
		this.mKey = "Persistent notification setting changed";
		this.mForceRefreshActivities = false;
		mRequiresCurrent = true;
		mRequiresForecast = true;
		mBackgroundRequest = false;
		mNotification = notification;
	}
	// The last flag is ignored; these sources always require the forecast.
	SyncSource(String key, boolean forceRefreshActivities,
				  boolean requiresCurrent, boolean requiresForecast) {
		this.mKey = key;
		this.mForceRefreshActivities = forceRefreshActivities;
		this.mRequiresCurrent = requiresCurrent;
		mRequiresForecast = true;
		mBackgroundRequest = false;
		mNotification = null;
	}
	/**
	 * Scans the constants in order and compares keys exactly. A null, empty or unknown key returns
	 * null. The keys are distinct, so at most one constant matches; "Swipe2Refresh" gives
	 * SWIPE_REFRESH.
	 */
	public static SyncSource fromString(String key) {
		SyncSource[] values = values();
		if (key != null && !key.isEmpty()) {
			for (SyncSource source : values) {
				if (source.mKey.equals(key)) {
					return source;
				}
			}
		}
		return null;
	}

	@Override public String getCode() {
		return mKey;
	}
	public String getKey() {
		return getCode();
	}

	public boolean isForceRefresh() {
		return mForceRefreshActivities;
	}

	/**
	 * Returns the key, not the constant name; use name() to get the constant name.
	 */
	@Override public String toString() {
		return mKey;
	}

	public boolean doesRequireCurrent() {
		return mRequiresCurrent;
	}
	public boolean doesRequireForecast() {
		return mRequiresForecast;
	}

	public NotificationChannelType.NotificationChannel getNotificationChannel() {
		return mNotification;
	}
	public boolean isBackgroundRequest() {
		return mBackgroundRequest;
	}
	/**
	 * The three notification sources that alarms use.
	 */
	public boolean isUsedInAlarms() {
		return this == PERIODIC_NOTIFICATION
			|| this == PERSISTENT_NOTIFICATION
			|| this == PERIODIC_NOTIFICATION_PRESYNC;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel parcel, int i) {
		ParcelHelper.writeEnum(this, parcel);
	}

	public static final Parcelable.Creator<SyncSource> CREATOR = new EnumCreator<>(ALL, SyncSource[]::new);
	@Override public SyncSource getThis() {
		return this;
	}

	@Override public String getSerialName() {
		return "SyncSource";
	}
	@Override public long getSerialVersion() {
		return 1L;
	}
}
