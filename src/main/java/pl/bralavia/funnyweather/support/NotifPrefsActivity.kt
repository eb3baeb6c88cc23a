/*
 * Builds the notification settings screen. The activity hosts one NotifPrefsFragment, owns the
 * POST_NOTIFICATIONS launcher that the switches share, and shows a toast when a request is denied.
 * The fragment inflates the preference XML, looks up each preference by key in onCreate, and wires
 * its channels, launchers, summary providers and listeners. On Android 8+ it replaces the two
 * sound pickers with one channel settings entry. A change to a notification switch goes through
 * onNotifSwitchChange, which stores the value, updates the boot receiver under a lock, and then
 * schedules, cancels or toggles the matching notification. onResume checks the foreground service
 * channel again each time the screen comes back.
 */
package pl.bralavia.funnyweather.support

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.format.DateFormat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.launcher.PermissionLauncher
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.launch
import config.ConfigSource
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.ChangeCallbackAdapter
import pl.bralavia.funnyweather.NotificationChannelInfo
import pl.bralavia.funnyweather.PersistentNotificationManager
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.shared.R
import app.platform.isAndroid13OrLater
import app.platform.isAndroid8OrLater
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import app.log.Logger2
import app.util2.AppUtils
import app.util2.BasePreferenceActivity
import app.util2.BasePreferenceFragment
import app.util2.ToastLength

class NotifPrefsActivity : BasePreferenceActivity() {
	class NotifPrefsFragment : BasePreferenceFragment<NotifPrefsActivity>() {
		/**
		 * All lateinit fields are assigned in onCreate, and reading one before that throws
		 * UninitializedPropertyAccessException.
		 */
		lateinit var persistentSwitch: NotificationSwitchPreference
		lateinit var morningSwitch: NotificationSwitchPreference
		lateinit var eveningSwitch: NotificationSwitchPreference
		lateinit var morningNotifTime: LPreference
		lateinit var eveningNotifTime: LPreference

		lateinit var morningSound: RingtonePreference
		lateinit var eveningSound: RingtonePreference

		lateinit var persistentNotifType: LListPreference

		/**
		 * Stays false until onCreate reads the system clock format, and it is read only once per
		 * fragment instance.
		 */
		var is24Hour = false
		lateinit var serviceNotifSwitch: LTwoStatePreference
		lateinit var exactAlarms: LTwoStatePreference
		lateinit var serviceCategory: PreferenceCategory

		fun requestNotificationPermission() {
			// A detached fragment has no host, so the method does nothing then.
			val mainActivity = host ?: return

			// Below Android 13 the check short-circuits, so no runtime request is made there; a
			// request is made only when the permission is not granted yet.
			if (isAndroid13OrLater() &&
				ContextCompat.checkSelfPermission(mainActivity, "android.permission.POST_NOTIFICATIONS") !=
				PackageManager.PERMISSION_GRANTED
			) {
				BaseActivity.requestNotificationPermission(mainActivity)
			}
		}

		/** Re-checks the notification switches against the system (permission, channels). */
		fun updateState() {
			persistentSwitch.onResume()
			morningSwitch.onResume()
			eveningSwitch.onResume()
		}

		/**
		 * Needs serviceCategory and serviceNotifSwitch to be assigned first. Once the category is
		 * removed, a later call only updates a switch that is no longer on the screen.
		 */
		fun updateServiceSwitch() {
			val mainActivity = host ?: return

			if (isAndroid8OrLater() &&
				AppUtils.isChannelActive(
					NotificationChannelInfo.FOREGROUND_SERVICE,
					mainActivity, true
				)
			) {
				serviceNotifSwitch.setTitle(
					mainActivity.formatString(
						R.string.bkg_refresh_notification_switch_title,
						mainActivity.getTextRes(R.string.fetching_weather)
					)
				)
				serviceNotifSwitch.setChecked(true)
				serviceNotifSwitch.setOnPreferenceClickListener(
					PermissionTapListener(mainActivity, 0)
				)
			} else {
				// removePreference returns false if the category is already gone, so calling this
				// again from onResume is harmless; the safe call skips the step when no screen is
				// set.
				preferenceScreen?.removePreference(serviceCategory)
			}
		}

		fun onNotifSwitchChange(preference: Preference, newValue: Any?): Boolean {
			// Throws if newValue is null or not a Boolean.
			val on = newValue as Boolean
			// Rejects the change before anything is written when the fragment is detached.
			val mainActivity = host ?: return false

			if (on) {
				// The snackbar is informational only; the switch is still turned on and scheduled
				// below.
				if (!NotifPrefsActivity.app.hasLpr()) {
					host?.apply {
						showSnackbar(
							16000, formatString(
								R.string.non_premium_bkg_provider_info,
								"MET Norway"
							)
						).show()
					}
				}
			}

			// The pref write and the three reads share one lock, so the boot receiver gets the
			// combined state. For example, morning on, evening off and persistent off passes true.
			synchronized(LBootReceiver::class.java) {
				val editPrefs = prefs.edit()
				editPrefs.putBoolean(preference.key, on)
				// apply() updates the in-memory prefs at once, so the reads below already see the
				// new value.
				editPrefs.apply()

				val morning = BooleanPreference.NOTIF_SWITCH_MORNING.read(prefs)
				val evening = BooleanPreference.NOTIF_SWITCH_EVENING.read(prefs)
				val persistent = BooleanPreference.NOTIF_SWITCH_PERSISTENT.read(prefs)
				LBootReceiver.update(mainActivity, persistent || morning || evening)
			}

			// The second argument picks the slot (true for morning, false for evening). Turning a
			// switch on schedules at the stored hour and minute; turning it off cancels that slot.
			when (preference.key) {
				"notif_switch_morning" -> if (on) {
					AppUtils.schedulePeriodicNotification(
						NotifPrefsActivity.app, true,
						IntPreference.NOTIF_MORNING_HOUR.read(prefs),
						IntPreference.NOTIF_MORNING_MINUTE.read(prefs), true
					)
				} else AppUtils.cancelPeriodicSync(mainActivity, true)

				"notif_switch_evening" -> if (on) {
					AppUtils.schedulePeriodicNotification(
						NotifPrefsActivity.app, false,
						IntPreference.NOTIF_EVENING_HOUR.read(prefs),
						IntPreference.NOTIF_EVENING_MINUTE.read(prefs), true
					)
				} else AppUtils.cancelPeriodicSync(mainActivity, false)

				// Runs in the app scope, so the change completes even if this screen closes.
				"notif_persistent" -> PersistentNotificationManager.lazyHolder.value.let { manager ->
					NotifPrefsActivity.app.appScope.launch { manager.setEnabled(on, true) }
				}

				else -> Logger2.reportException(true, UnreachableStatementError(preference.key))
			}

			// The new value is kept only when the app's prefs are ready.
			return NotifPrefsActivity.app.prefsReady
		}

		/**
		 * PreferenceFragmentCompat calls this during super.onCreate, so the lookups in onCreate
		 * find the inflated preferences.
		 */
		override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
			setPreferencesFromResource(R.xml.preferences_notifications, rootKey)
		}

		override fun onCreate(savedInstanceState: Bundle?) {
			super.onCreate(savedInstanceState)
			val activity = requireHostActivity()
			is24Hour = DateFormat.is24HourFormat(activity)

			// The !! throws NullPointerException if the XML lacks any of these keys.
			persistentSwitch = findPreference<NotificationSwitchPreference>("notif_persistent")!!
			morningSwitch = findPreference<NotificationSwitchPreference>("notif_switch_morning")!!
			eveningSwitch = findPreference<NotificationSwitchPreference>("notif_switch_evening")!!
			persistentSwitch.channel = NotificationChannelInfo.PERSISTENT
			morningSwitch.channel = NotificationChannelInfo.PERIODIC
			eveningSwitch.channel = NotificationChannelInfo.PERIODIC
			// All three switches share the activity's single permission launcher, so one result
			// callback serves every switch.
			persistentSwitch.permissionLauncher = activity.permissionLauncher
			morningSwitch.permissionLauncher = activity.permissionLauncher
			eveningSwitch.permissionLauncher = activity.permissionLauncher

			morningNotifTime = findPreference<LPreference>("morning_notif_time")!!
			eveningNotifTime = findPreference<LPreference>("evening_notif_time")!!

			morningNotifTime.setSummaryProvider(NotifPrefsCallback(this, 1))
			eveningNotifTime.setSummaryProvider(NotifPrefsCallback(this, 2))

			persistentNotifType = findPreference<LListPreference>("persistent_notif_type")!!
			morningSound = findPreference<RingtonePreference>("morning_notif_sound")!!
			eveningSound = findPreference<RingtonePreference>("evening_notif_sound")!!

			// Each sound preference gets its own launcher, and the picker result goes to a
			// ChangeCallbackAdapter bound to that preference.
			morningSound.pickerLauncher = activity.registerForActivityResult(
				morningSound.pickerContract,
				ChangeCallbackAdapter(morningSound, 1)
			)
			eveningSound.pickerLauncher = activity.registerForActivityResult(
				eveningSound.pickerContract,
				ChangeCallbackAdapter(eveningSound, 1)
			)
			morningSound.setOnPreferenceChangeListener(NotifChangeListener())
			eveningSound.setOnPreferenceChangeListener(NotifChangeListener())

			morningSound.setSummaryProvider(PrefCallback(3, this, morningSound))
			// Refreshes the summary right away so the current value shows before any change.
			morningSound.updateSummary()

			eveningSound.setSummaryProvider(PrefCallback(3, this, eveningSound))
			eveningSound.updateSummary()

			persistentNotifType.setOnPreferenceChangeListener(NotifChangeListener(4))

			// The morning and evening switches get different callback kinds (3 and 4), while both
			// time rows share kind 5.
			morningSwitch.setOnPreferenceChangeListener(NotifPrefsCallback(this, 3))
			eveningSwitch.setOnPreferenceChangeListener(NotifPrefsCallback(this, 4))

			morningNotifTime.setOnPreferenceClickListener(NotifPrefsCallback(this, 5))
			eveningNotifTime.setOnPreferenceClickListener(NotifPrefsCallback(this, 5))

			persistentSwitch.setOnPreferenceChangeListener(NotifPrefsCallback(this, 0))

			serviceCategory = findPreference<PreferenceCategory>("bkg_refresh_notification_category")!!
			serviceNotifSwitch = findPreference<LTwoStatePreference>("bkg_refresh_notification_switch")!!

			if (isAndroid8OrLater()) {
				// Sounds are configured through the notification channel settings instead
				val category: PreferenceGroup = findPreference<PreferenceCategory>("morning_evening_category")!!
				// The sound preferences are removed from the screen but stay assigned, so
				// onDestroy can still read them.
				category.removePreference(morningSound)
				category.removePreference(eveningSound)

				val channelSettings = LPreference(activity)
				with(channelSettings) {
					setTitle(R.string.periodic_notif_channel_settings)
					onPreferenceClickListener = PermissionTapListener(activity, 1)
					setSummary(R.string.channel_settings_summary)
				}
				category.addPreference(channelSettings)
			}

			// Must run after serviceCategory and serviceNotifSwitch are assigned above.
			updateServiceSwitch()

			exactAlarms = findPreference<LTwoStatePreference>("periodic_alarms_exact")!!
			// Registered against both switch keys, so exactAlarms depends on the morning and
			// evening switches together.
			exactAlarms.addDisjunctiveDependency(morningSwitch.key)
			exactAlarms.addDisjunctiveDependency(eveningSwitch.key)
			exactAlarms.setOnPreferenceChangeListener(PrefCallback(4, this, activity))
		}

		override fun onDestroy() {
			// Both sound preferences must have been initialized by now
			morningSound
			eveningSound
			super.onDestroy()
		}

		override fun onResume() {
			super.onResume()
			val mainActivity = host ?: return
			// Runs on every return to the screen, because the channel state can change in the
			// system settings while the app is away.
			updateServiceSwitch()
			// Posting puts the work after the current resume pass on the main thread.
			mainActivity.mainHandler.post(UiRunnable(8, this, mainActivity))
		}
	}

	private val TAG = "NotifPrefsActivity"

	/**
	 * The title is the fixed TAG string, not a localized resource.
	 */
	override fun getScreenTitle(): String {
		return TAG
	}

	/**
	 * Asks for POST_NOTIFICATIONS for the notification switches; a denial turns the switches off
	 * and ends in onPermissionResult (ChangeCallbackAdapter kind 0).
	 */
	val permissionLauncher: PermissionLauncher =
		registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
			ChangeCallbackAdapter(this, 0).onResult(results.isNotEmpty() && results.values.all { it })
		}

	override fun initContent(savedInstanceState: Bundle?) {
		super.initContent(savedInstanceState)
		// Sets the same user property value on every visit.
		FirebaseAnalytics.getInstance(this).setUserProperty("NotifPrefs_visited", "true")
		AsyncInitManager.blocking(ConfigSource.NOTIFICATIONS)
	}

	/**
	 * Only a denial is shown to the user, and requestCode is ignored.
	 */
	override fun onPermissionResult(granted: Boolean, requestCode: Int?) {
		if (!granted) {
			ToastLength.showToastFromResource(
				this,
				R.string.notif_perm_not_granted_pref,
				ToastLength.LENGTH_LONG
			)
		}
	}

	public override fun createFragment(): BasePreferenceFragment<*> {
		return NotifPrefsFragment()
	}

	companion object {
		/**
		 * Read once when the companion object is first used, so every fragment reads the same
		 * application reference through it.
		 */
		val app: LApplication = LApplication.instance
	}
}
