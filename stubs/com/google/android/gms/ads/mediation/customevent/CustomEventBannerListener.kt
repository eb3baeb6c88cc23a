// Stand-in for the Google Mobile Ads SDK custom-event banner listener (not served here).
// The app only uses it as a type; it declares no members of its own.
package com.google.android.gms.ads.mediation.customevent

interface CustomEventBannerListener
