/*
 * Hosts a preference screen whose fragment reads and writes the host activity's SharedPreferences
 * (prefs) and wires listeners onto the preferences in pref_main. The activity records an analytics
 * user property and, on Android 13 and later, copies the resolved app language into "lang_pref"
 * before the fragment shows it. In onCreate the fragment fills the list entries (languages, sync
 * frequencies, weather providers, zenith choices), hides or removes preferences the device or the
 * lpr flag does not support, and decides whether the custom location row is shown. onResume
 * re-checks the custom location and rebuilds the notification summary. Zenith changes go through
 * onZenithChange, which can open a numeric dialog for a custom value.
 */
package pl.bralavia.funnyweather.support

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import app.log.Logger2
import com.google.firebase.analytics.FirebaseAnalytics
import app.prefs.ValueSource
import app.dialog.DialogBuilder
import logging.LogLevel
import app.util4.AppUtils2
import app.util2.AppUtils
import kotlinx.coroutines.launch
import app.serial.LSerialDecoder
import app.serial.LsonParser
import app.dialog.OnDialogButtonListener
import org.json.JSONException
import pl.bralavia.funnyweather.b.LException
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.lson.LSerialDetectedException
import pl.bralavia.funnyweather.AppLanguage
import pl.bralavia.funnyweather.ListPreferenceEntries
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.NotificationChannelInfo
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.PrecipitationUnit
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.PressureUnit
import pl.bralavia.funnyweather.SyncFrequency
import pl.bralavia.funnyweather.TemperatureUnit
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.shared.R
import app.platform.isAndroid13OrLater
import app.weather.forecast.WeatherProvider
import app.weather.forecast.WeatherProviderSelector
import reporting.ErrorReporter
import app.util2.BasePreferenceActivity
import app.util2.BasePreferenceFragment
import app.util2.LocationState
import app.location.LLocationSerial
import checks.Checks
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import config.ConfigSource
import app.jobs.TimeZones
import app.astro.ZenithDefaults

@SuppressLint("MissingPermission")
class SettingsActivity 

 : BasePreferenceActivity() {
   // The title is the tag field, which is set in the constructor, so it is filled before any
   // lifecycle call asks for it.
   override fun getScreenTitle(): String = tag

   override fun initContent(savedInstanceState: Bundle?) {
      super.initContent(savedInstanceState)
      
    // On Android 13 and later, the language resolved by LocaleHelper is written under "lang_pref",
    // the key the fragment's language list binds to, so the list shows that language.
    FirebaseAnalytics.getInstance(this).setUserProperty("settings_visited", "true")
    if (isAndroid13OrLater()) {
      val prefs = LApplication.instance.prefs
      val b = LocaleHelper.getAppLanguage(this)
      prefs.edit { putString("lang_pref", b.code) }
    }
  }

   override fun onMenuItemChanged(menuItem: LocationState?) {
    // A granted location permission (a non-null state) syncs the current location again; null
    // changes nothing.
    if (menuItem != null)
      TimeZones.requestUpdate(this, LocationInfo.AUTO_LOCATION_SETTING, Location2.CURRENT_LOCATION)
  }
   override fun usesEdgeToEdge(): Boolean = true

   override fun createFragment(): BasePreferenceFragment<*> {
    return SettingsFragment()
  }

   private val tag = "SettingsActivity"

  // Every method here reaches the activity through host. onCreate throws when host is missing,
  // while the other methods return early.
  class SettingsFragment : BasePreferenceFragment<SettingsActivity>() {
    /**
     * The lateinit fields are assigned only in onCreate. Reading them earlier, for example calling
     * updateZenithPrefs before onCreate, throws UninitializedPropertyAccessException.
     */
    lateinit var custLoc: Preference
    lateinit var zenithSun: LListPreference
    lateinit var zenithUi: LListPreference
    /**
     * Kept as a field because onResume, which runs after onCreate, rewrites its summary on every
     * resume.
     */
    lateinit var notificationScreenPref: Preference
    val app: LApplication
    /**
     * Registered in init, during construction. The Activity Result API requires registration
     * before the fragment is created.
     */
    val placePickerLauncher: ActivityResultLauncher<Location2>

    /**
     * Rebuilds both zenith lists from ZenithDefaults, with true for the UI list and false for the
     * sun list. It then re-sends each current value to its change listener. The flag is raised
     * only around that call, and the finally block clears it even if the listener throws.
     */
    fun updateZenithPrefs() {
      val mainActivity = host ?: return
      val prefs = mainActivity.prefs
      try {
        zenithUi.isDispatchingInitialChange = true
        zenithUi.setEntries(ZenithDefaults.listEntries(mainActivity, prefs, true))
        zenithUi.callChangeListener(zenithUi.resolveValue())
      } finally {
        zenithUi.isDispatchingInitialChange = false
      }
      try {
        zenithSun.isDispatchingInitialChange = true
        zenithSun.setEntries(ZenithDefaults.listEntries(mainActivity, prefs, false))
        zenithSun.callChangeListener(zenithSun.resolveValue())
      } finally {
        zenithSun.isDispatchingInitialChange = false
      }
    }


    /**
     * app and the launcher are set during construction, so both exist before any lifecycle
     * callback.
     */
    init {
      app = LApplication.instance
      val init = PlacePickerContract()
      this.placePickerLauncher =
        registerForActivityResult(
          init
        ) { result: ActivityResult2 ->
          // A picked place is synced at once; a cancelled pick carries no location.
          val place = result.location
          if (place != null) {
            TimeZones.requestUpdate(
              requireContext(),
              LocationInfo.CUSTOM_LOCATION, place
            )
          }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
      setPreferencesFromResource(R.xml.pref_main, rootKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // onCreate needs the host activity and fails at once without it.
      val mainActivity = host ?: throw IllegalStateException()
      // lpr is read once and then drives the provider list, the provider value source, the
      // listeners and whether the pro subscription row stays.
      val lpr = mainActivity.app.hasLpr()
      lifecycleScope.launch { awaitLifecycle(this@SettingsFragment) }
      val prefs = mainActivity.prefs

      val ttsPref = requirePreference("tts")
      ttsPref.setOnPreferenceClickListener(SettingsClickListener(mainActivity, this))

      val dynamicCompassSwitch = requirePreference("dynamic_wind_compass") as LTwoStatePreference
      dynamicCompassSwitch.setOnPreferenceChangeListener(DynamicCompassListener())
      // The sensor manager must be non-null for the sensor checks below.
      val sensorManager =
        ContextCompat.getSystemService(mainActivity, SensorManager::class.java)
          ?: Checks.missingSystemService(mainActivity, SensorManager::class.java)
      // without both sensors the dynamic compass cannot work
      if (
          sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null
          || sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null
        ) {
        // The stored flag is forced to false before the switch is removed, so the key reads as off
        // even though the user can no longer reach it.
        prefs.edit { putBoolean(dynamicCompassSwitch.getKey(), false) }
        val preferenceCategory = requirePreference("pref_key_appearance") as PreferenceCategory
        preferenceCategory.removePreference(dynamicCompassSwitch)
      }
      // The number passed to SettingsClickListener differs for each preference it serves: 1
      // colors, 2 widget, 3 notifiscreen, 4 temperature, 5 manage_pro_subs. The tts row uses the
      // constructor without a number.
      requirePreference("colors").onPreferenceClickListener = SettingsClickListener(this, mainActivity, 1)
      requirePreference("widget").onPreferenceClickListener = SettingsClickListener(this, mainActivity, 2)
      val langPref = requirePreference("lang_pref") as LListPreference
      val autoLocateSwitch = requirePreference("auto_locate_switch") as LTwoStatePreference
      custLoc = requirePreference("custom_loc")
      val temperaturePreference = requirePreference("temperature_preference") as SeekBarPreference
      val windUnitsPref = requirePreference("wind_units")
      val tempUnitPref = requirePreference("temp_unit")
      val presUnitPref = requirePreference("press_units")
      val precipIntUnitPref = requirePreference("precip_intens_unit")

      // The unit defaults come from LocationHelper, except pressure, which always uses
      // PressureUnit.DEFAULT.
      windUnitsPref.setDefaultValue(LocationHelper.defaultWindUnit().code)
      tempUnitPref.setDefaultValue(LocationHelper.defaultTempUnit().code)
      presUnitPref.setDefaultValue(PressureUnit.DEFAULT.code)
      precipIntUnitPref.setDefaultValue(LocationHelper.defaultPrecipUnit().code)

      val notificationScreenPref = requirePreference("notifiscreen")
      this.notificationScreenPref = notificationScreenPref
      notificationScreenPref.setOnPreferenceClickListener(SettingsClickListener(this, mainActivity, 3))
      // displayNames and prefNames are parallel arrays, so index i holds the localized name and
      // the code of the same AppLanguage. With three selectable languages, both arrays have three
      // slots.
      val prefKeySaveStrategies = AppLanguage.selectable
      val displayNames = arrayOfNulls<String>(prefKeySaveStrategies.size)
      for (i in displayNames.indices) {
        displayNames[i] = LocaleHelper.getLocalizedString(mainActivity, prefKeySaveStrategies[i].nameRes)
      }
      @Suppress("USELESS_CAST") val prefNames =
        arrayOfNulls<String>(prefKeySaveStrategies.size)
      for (i in prefNames.indices)
        prefNames[i] = prefKeySaveStrategies[i].code
      // The casts to Array<CharSequence> work because every slot was filled above, and an array of
      // strings is an array of CharSequence.
      langPref.setEntries(
        @Suppress("UNCHECKED_CAST")
        ListPreferenceEntries(
          displayNames as Array<CharSequence>, prefNames as Array<CharSequence>, null
        )
      )
      langPref.onPreferenceChangeListener = PrefChangeListener(
        mainActivity, this, prefs
      )
      langPref.setDefaultValue(LocaleHelper.getAppLanguage(mainActivity).code)

      // The slider starts from the stored IntPreference.TEMP_PREF value, and its summary shows a
      // sample temperature in the current unit.
      temperaturePreference.value = IntPreference.TEMP_PREF.get(prefs)
      temperaturePreference.summary = buildTemperatureSummary(prefs, mainActivity)
      temperaturePreference.onPreferenceChangeListener = SettingsClickListener(this, mainActivity, 4)

      autoLocateSwitch.onPreferenceChangeListener = PrefChangeListener(
        this, mainActivity, prefs
      )
      // With auto-locate off, the stored custom location is parsed from LSON first, with the
      // fallback below.
      if (!BooleanPreference.AUTO_LOCATE_SWITCH.get(prefs)) {
        val stringSer = prefs.getString("custom_llocation", null)
        var customLocation: LLocation? = null
        if (stringSer != null) {
          try {
            customLocation = LLocation(LsonParser.parse(stringSer))
          } catch (exc: Exception) {
            // A stored location in LSerial form is still accepted, by reading it through
            // LSerialDecoder.
            if (exc is LSerialDetectedException) {
              val serial = LLocationSerial()
              LSerialDecoder.decode(exc.serialIn, serial, false)
              customLocation = serial.toLLocation()
            } else if (exc is JSONException || exc is LException) {
              // Broken JSON or an LException is reported and leaves customLocation null, which
              // leads to the auto-locate branch below. Any other exception propagates out of
              // onCreate.
              ErrorReporter.report(LogLevel.BROKEN_DATA, "LLocation", "deserialize: ", exc)
            } else {
              throw exc
            }
          }
        }
        if (customLocation != null) {
          // The title is the custom_loc_set text, a space, then the location's name.
          custLoc.setTitle(
            "${resources.getString(R.string.custom_loc_set)} ${customLocation.name}"
          )
          custLoc.isVisible = true
        } else if (mainActivity.app.canAutoLocate()) {
          // Without a custom location, auto-locate is switched on when the app can auto-locate;
          // otherwise the switch stays off, the custom location row stays shown and setup goes on.
          prefs.edit { putBoolean("auto_locate_switch", true) }
          autoLocateSwitch.setChecked(true)
          custLoc.setVisible(false)
        }
      } else {
        // With auto-locate on, the custom location row is hidden.
        custLoc.setVisible(false)
      }
      custLoc.onPreferenceClickListener = SettingsPreferenceHandler(prefs, this)


      val autoSyncFreqPref = requirePreference("auto_sync_freq") as LListPreference
      @StringRes val prefTitleAutoSyncFreqLong = R.string.pref_title_auto_sync_freq_long
      autoSyncFreqPref.dialogTitle = LocaleHelper.getLocalizedString(autoSyncFreqPref.context, prefTitleAutoSyncFreqLong)
      autoSyncFreqPref.setDefaultValue(SyncFrequency.DEFAULT.code)
      // Labels and codes are built from the same SyncFrequency.choices index, so entry i and value
      // i always match.
      val syncForZones = SyncFrequency.choices
      val resources: Resources = mainActivity.resources
      autoSyncFreqPref.setEntries(
        ListPreferenceEntries(
          Array<CharSequence>(syncForZones.size) { i -> syncForZones[i].label(resources) },
          Array<CharSequence>(syncForZones.size) { i -> syncForZones[i].code }, null
        )
      )
      autoSyncFreqPref.onPreferenceChangeListener = SettingsChangeListener(
        lpr, this,
        prefs, mainActivity, 0
      )

      val wProviderPref: LListPreference = requirePreference("wprovider") as LListPreference

      // Blocks the calling thread until REMOTE_CONFIG initialization finishes. All the provider
      // logic below runs after that.
      AsyncInitManager.awaitBlocking(ConfigSource.REMOTE_CONFIG)
      if (lpr) {
        // With lpr, no value source is applied and the persisted code is shown as stored.
        val defWCode: String? = wProviderPref.getPersistedString(wProviderPref.resolveValue())
        wProviderPref.valueSource = null
        wProviderPref.setValue(defWCode, true)
      } else {
        val defWCodeInFile =
          wProviderPref.getPersistedString(wProviderPref.resolveValue())
        wProviderPref.valueSource = ValueSource.RESTRICTED_PROVIDER
        wProviderPref.setValue(wProviderPref.resolveValue(), true)
        // Writing back the code read before setValue leaves the stored provider choice as it was,
        // while the preference itself shows the value allowed by ValueSource.RESTRICTED_PROVIDER.
        wProviderPref.persistString(defWCodeInFile)
      }

      @StringRes val prefTitleWprovider = R.string.pref_title_wprovider
      wProviderPref.dialogTitle =  LocaleHelper.getLocalizedString(wProviderPref.context, prefTitleWprovider)
      wProviderPref.setDefaultValue(WeatherProviderSelector.pickDefaultProvider().code)
      val weatherProviders = WeatherProvider.all
      val namesList: MutableList<CharSequence> = ArrayList(weatherProviders.size)
      val resultList: MutableList<String> = ArrayList(weatherProviders.size)
      // Disabled providers are left out entirely. Providers that are not usable for this lpr state
      // are still listed, with a bold "($)" added to the name. Names and codes are added together,
      // so the two lists stay index-aligned.
      for (weatherProvider in weatherProviders) {
        if (!weatherProvider.isEnabled()) continue
        val prov = weatherProvider.isUsable(lpr)
        var name: CharSequence = weatherProvider.displayName
        if (!prov)
          name = SpannedString.valueOf(
            SpannableStringBuilder(name)
              .append(" ")
              .append("($)", StyleSpan(Typeface.BOLD),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
          )

        namesList.add(name)
        resultList.add(weatherProvider.code)
      }
      wProviderPref.setEntries(
        ListPreferenceEntries(
          namesList.toTypedArray<CharSequence>(), resultList.toTypedArray<CharSequence>(),
          null
        )
      )
      wProviderPref.onPreferenceChangeListener = SettingsChangeListener(
        lpr, this,
        prefs, mainActivity, 1
      )

      // Both zenith preferences must be assigned before updateZenithPrefs runs. Both share
      // onZenithChange through ZenithChangeListener.
      zenithUi = requirePreference("zenith_ui") as LListPreference
      zenithSun = requirePreference("zenith_sun") as LListPreference
      zenithUi.setDefaultValue(ZenithDefaults.DEFAULT_UI.getDescription())
      zenithUi.onPreferenceChangeListener = ZenithChangeListener(this)
      zenithSun.setDefaultValue(ZenithDefaults.DEFAULT_SUN.getDescription())
      zenithSun.onPreferenceChangeListener = ZenithChangeListener(this)
      updateZenithPrefs()


     // The listener receives the temperature slider so that a unit change can reach it.
     tempUnitPref.onPreferenceChangeListener = TempUnitChangeListener(
       mainActivity, temperaturePreference, this, prefs)

      val precipHourPref = requirePreference("precip_probab_hours")
      precipHourPref.setSummaryProvider(SettingsPreferenceHandler(prefs, this))

      // The pro subscription row is clickable only with lpr. Otherwise it is looked up by its own
      // key and removed from its parent group.
      val manageProPref = requirePreference("manage_pro_subs")
      if (lpr)
        manageProPref.onPreferenceClickListener = SettingsClickListener(
          this, mainActivity, 5)
      else {
        val removedPref = findPreference<Preference>(manageProPref.key)
        if (removedPref != null) {
          removedPref.parent?.removePreference(removedPref)
        }
      }

      val precRangePref = requirePreference("accurate_loc") as LSwitchPreference
      precRangePref.onPreferenceChangeListener = PreciseLocationListener(mainActivity)

      val privacyCat = requirePreference("privacy") as LPreferenceCategory
      // The "cmp" preference must exist inside the "privacy" category. Otherwise !! throws a
      // NullPointerException.
      val cmpPref = privacyCat.findPreference<LPreference>("cmp")!!
      cmpPref.onPreferenceClickListener = PrivacyOptionsClickListener(mainActivity)
    }
    override fun onResume() {
      super.onResume()
      val autoLocateSwitch =
        requirePreference("auto_locate_switch") as LTwoStatePreference
      val customLoc = requirePreference("custom_loc")
      val mainActivity = host ?: return
      val prefs = mainActivity.prefs
      // The same parsing as in onCreate, with one difference: when no custom location can be read,
      // auto-locate is switched on here without checking canAutoLocate.
      if (!BooleanPreference.AUTO_LOCATE_SWITCH.get(prefs)) {
        val stringSer = prefs.getString("custom_llocation", null)
        var customLocation: LLocation? = null
        if (stringSer != null) {
          try {
            customLocation = LLocation(LsonParser.parse(stringSer))
          } catch (exc: Exception) {
            if (exc is LSerialDetectedException) {
              val serial = LLocationSerial()
              LSerialDecoder.decode(exc.serialIn, serial, false)
              customLocation = serial.toLLocation()
            } else if (exc is JSONException || exc is LException) {
              ErrorReporter.report(LogLevel.BROKEN_DATA, "LLocation", "deserialize: ", exc)
            } else {
              throw exc
            }
          }
        }
        if (customLocation != null) {
          customLoc
            .setTitle(
              "${resources.getString(R.string.custom_loc_set)} ${customLocation.name}"
            )
          customLoc.setVisible(true)
        } else {
          prefs.edit { putBoolean("auto_locate_switch", true) }
          autoLocateSwitch.setChecked(true)
          customLoc.setVisible(false)
        }
      } else {
        customLoc.setVisible(false)
      }


      // The summary is the currently_active text, a space, then the active kinds joined by ", ".
      // For example, with persistent off and morning and evening on, it reads "<currently_active>
      // <morning>, <evening>".
      val notificationText = StringBuilder()
      notificationText.append(mainActivity.getTextRes(R.string.currently_active))
      notificationText.append(' ')
      var isAnyNotificationChannelEnabled = false

      // Before Android 13 this is always true. From Android 13 on, it is false unless
      // POST_NOTIFICATIONS is granted, which turns every kind off.
      val isNotificationEnabled = !(isAndroid13OrLater() &&
          ContextCompat.checkSelfPermission(mainActivity, "android.permission.POST_NOTIFICATIONS")
          != PackageManager.PERMISSION_GRANTED)
      if (isNotificationEnabled && BooleanPreference.NOTIF_SWITCH_PERSISTENT.get(prefs)
          && AppUtils.isChannelActive(NotificationChannelInfo.PERSISTENT, mainActivity, true)) {
        isAnyNotificationChannelEnabled = true
        notificationText.append(getString(R.string.persistent_lowercase))
      }
      // Morning and evening need the PERIODIC channel to be active, in addition to their own
      // switch.
      val hasPeriodicWeather =
        isNotificationEnabled && AppUtils.isChannelActive(NotificationChannelInfo.PERIODIC, mainActivity, true)

      var hasNotificationForThisDayAt =
        hasPeriodicWeather && BooleanPreference.NOTIF_SWITCH_MORNING.get(prefs)
      if (hasNotificationForThisDayAt) {
        isAnyNotificationChannelEnabled = if (isAnyNotificationChannelEnabled) {
          notificationText.append(", ")
          notificationText.append(getString(R.string.morning_lowercase))
          true
        } else
          true.also { notificationText.append(getString(R.string.morning_lowercase)) }
      }
      hasNotificationForThisDayAt =
        hasPeriodicWeather && BooleanPreference.NOTIF_SWITCH_EVENING.get(prefs)
      if (hasNotificationForThisDayAt) {
        if (isAnyNotificationChannelEnabled) {
          notificationText.append(", ")
          notificationText.append(getString(R.string.evening_lowercase))
        } else notificationText.append(getString(R.string.evening_lowercase))
        isAnyNotificationChannelEnabled = true
      }

      // When no kind is active, the whole text is replaced by the off string.
      if (!isAnyNotificationChannelEnabled) {
        notificationText.setLength(0)
        notificationText.append(getString(R.string.off))
      }
      notificationScreenPref.summary = notificationText.toString()
    }
    /**
     * Builds a sample value, 30.0 for Celsius or Kelvin and 37.5 otherwise, converted through
     * pu.convert. It is formatted with no decimals and placed into custom_temp_pref_summary.
     */
    fun buildTemperatureSummary(prefs: SharedPreferences, mainActivity: BasePreferenceActivity): String {
      val pu = TemperatureUnit.fromPrefs(prefs)
      val celsiusBased = (pu == TemperatureUnit.CELSIUS || pu == TemperatureUnit.KELVIN)
      val value = if (celsiusBased) 30.0 else 37.5
      val currentSel = String.format(getString(R.string.custom_temp_pref_summary),
        when (pu) {
          TemperatureUnit.CELSIUS, TemperatureUnit.KELVIN ->
            (StringBuilder(5))
              .append(AppUtils2.formatLocalized(0, 0, pu.convert(value)))
              .run {
                // The space between number and symbol is left out only when the app language is
                // Polish. Fahrenheit always has the space.
                if (LocaleHelper.getAppLanguage(mainActivity) != AppLanguage.POLISH) append(' ')
                append(pu.symbol).toString()
              }

          TemperatureUnit.FAHRENHEIT ->
            "${AppUtils2.formatLocalized(0, 0, pu.convert(value))} ${pu.symbol}"

          else ->{
            // Any other unit triggers a soft assertion and gets the number with no symbol.
            Logger2.softAssert(false, UnreachableStatementError(pu))
            AppUtils2.formatLocalized(0, 0, pu.convert(value))

          }
        }
      )

      return currentSel
    }

    /**
     * Returns false, rejecting the change, when the value is null or there is no host. Otherwise
     * it returns true, including while the custom dialog is still open.
     */
    fun onZenithChange(preference: Preference, newValue: Any?): Boolean {
      if (newValue == null) return false
      val activity = this.host ?: return false

      // Any change to "zenith_ui" posts screen action 3 to the activity's main handler, before the
      // value is checked.
      when (preference.key) {
        "zenith_ui" -> activity.mainHandler.post(ScreenActionRunnable(activity, 3))
      }

      val key = newValue as String
      val d = ZenithDefaults.fromCode(key)
      // a custom value is entered by the user in a dialog
      if (key == ZenithDefaults.CUSTOM_CODE && d == null) {
        // Changes not made by the user, such as the re-dispatch in updateZenithPrefs, accept the
        // custom code without opening the dialog.
        if (!(preference as LPreference).isChangeFromUser) return true

        // Each list keeps its custom value under its own key: "zenith_sun_cust" or
        // "zenith_ui_cust".
        val ceilPref =
          if (preference.key == "zenith_sun")
            "zenith_sun_cust"
          else
            "zenith_ui_cust"
        val prefs = activity.prefs
        val ceilValue = prefs.getFloat(ceilPref, 400f)
        val dial = DialogBuilder(activity)
        dial.title(R.string.custom_zenith_description)
        dial.inputType = (InputType.TYPE_CLASS_NUMBER
            or InputType.TYPE_NUMBER_FLAG_SIGNED
            or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // The field is prefilled with the stored value, up to two decimals, only when that value
        // is at most MAX_CUSTOM_DEGREES. Otherwise it starts empty.
        dial.input(
          "14°",
          if (ceilValue <= ZenithDefaults.MAX_CUSTOM_DEGREES)
            AppUtils2.formatLocalized(0, 2, ceilValue.toDouble())
          else null, true, ZenithInputValidator())
        // The dialog does not close on a button press by itself. Cancel dismisses it explicitly,
        // and apply is handled by ZenithInputCallback.
        dial.autoDismiss = false
        dial.positiveTextRes(R.string.apply)
        dial.negativeTextRes(R.string.cancel)
        dial.negativeCallback = OnDialogButtonListener { dialog, _ -> dialog.dismiss() }
        dial.positiveCallback = ZenithInputCallback(activity, prefs, preference, ceilPref, this)
        dial.show()
      }
      return true
    }



  }
}
