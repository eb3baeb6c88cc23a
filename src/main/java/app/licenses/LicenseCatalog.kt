package app.licenses

import pl.bralavia.funnyweather.R

/**
 * One library the app is built with, as listed on the licences screen. [urlHost] is the library's
 * page without the scheme; [year] and [author] are the copyright line of its licence.
 */
enum class LibraryInfo(
    val nameRes: Int,
    val summaryRes: Int,
    val author: String,
    val year: String,
    val urlHost: String,
    val license: LibraryLicense,
) {
    ANDROIDX(
        R.string.library_name_android, R.string.library_summary_android,
        "The Android Open Source Project", "2018",
        "developer.android.com/jetpack/androidx", ApacheLicense,
    ),
    MATERIAL(
        R.string.library_name_material, R.string.library_summary_material,
        "The Android Open Source Project", "2015",
        "github.com/material-components/material-components-android", ApacheLicense,
    ),
    /**
     * The year is free text, so a range such as 2010-2024 is stored and shown exactly as written.
     */
    KOTLIN(
        R.string.library_name_kotlin, R.string.library_summary_kotlin,
        "JetBrains s.r.o. and Kotlin Programming Language contributors", "2010-2024",
        "github.com/JetBrains/kotlin", ApacheLicense,
    ),
    COROUTINES(
        R.string.library_name_coroutines, R.string.library_summary_coroutines,
        "JetBrains s.r.o. and Kotlin Programming Language contributors", "2016-2024",
        "github.com/Kotlin/kotlinx.coroutines", ApacheLicense,
    ),
    GSON(
        R.string.library_name_gson, R.string.library_summary_gson,
        "Google Inc.", "2008",
        "github.com/google/gson", ApacheLicense,
    ),
    GUAVA(
        R.string.library_name_guava, R.string.library_summary_guava,
        "The Guava Authors", "2007",
        "github.com/google/guava", ApacheLicense,
    ),
    OKHTTP(
        R.string.library_name_okhttp, R.string.library_summary_okhttp,
        "Square, Inc.", "2019",
        "square.github.io/okhttp", ApacheLicense,
    ),
    OKIO(
        R.string.library_name_okio, R.string.library_summary_okio,
        "Square, Inc.", "2013",
        "square.github.io/okio", ApacheLicense,
    ),
    PICASSO(
        R.string.library_name_picasso, R.string.library_summary_picasso,
        "Square, Inc.", "2013",
        "square.github.io/picasso", ApacheLicense,
    ),
    DRAWER(
        R.string.library_name_drawer, R.string.library_summary_drawer,
        "Mike Penz", "2019",
        "github.com/mikepenz/MaterialDrawer", ApacheLicense,
    ),
    FASTADAPTER(
        R.string.library_name_fastadapter, R.string.library_summary_fastadapter,
        "Mike Penz", "2019",
        "github.com/mikepenz/FastAdapter", ApacheLicense,
    ),
    MATERIALIZE(
        R.string.library_name_materialize, R.string.library_summary_materialize,
        "Mike Penz", "2019",
        "github.com/mikepenz/Materialize", ApacheLicense,
    ),
    ICONICS(
        R.string.library_name_iconics, R.string.library_summary_iconics,
        "Mike Penz", "2019",
        "github.com/mikepenz/Android-Iconics", ApacheLicense,
    ),
    CHARTS(
        R.string.library_name_charts, R.string.library_summary_charts,
        "Philipp Jahoda", "2020",
        "github.com/PhilJay/MPAndroidChart", ApacheLicense,
    ),
    /**
     * This is the only MIT entry; like the Apache ones, its text is filled in with this year and
     * author.
     */
    ANR_WATCHDOG(
        R.string.library_name_anr_watchdog, R.string.library_summary_anr_watchdog,
        "Salomon BRYS", "2016",
        "github.com/SalomonBrys/ANR-WatchDog", MitLicense,
    ),
    /**
     * NoLicense entries leave the year empty because there is no licence text to fill in; the
     * author still names the maker, and the address points to the terms page.
     */
    PLAY_SERVICES(
        R.string.library_name_play_services, R.string.library_summary_play_services,
        "Google LLC", "",
        "developer.android.com/studio/terms", NoLicense,
    ),
    FIREBASE(
        R.string.library_name_firebase, R.string.library_summary_firebase,
        "Google LLC", "",
        "firebase.google.com/terms", NoLicense,
    ),
}

/** The libraries shown on the licences screen. */
object LicenseCatalog {
    /**
     * This getter covers all entries with no filtering, so adding an entry to LibraryInfo is
     * enough to list it.
     */
    val sources: List<LibraryInfo> get() = LibraryInfo.entries
}
