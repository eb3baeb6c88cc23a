// Stand-in for the Google Mobile Ads SDK AdMob adapter (not served here): the base type of the
// adapter the app's ad listener reports to. Loads no ad.
package com.google.ads.mediation

abstract class AbstractAdViewAdapter
