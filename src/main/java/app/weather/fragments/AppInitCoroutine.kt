/*
 * Suspend helper that passes the given fragment to the application's notifyListener.
 */
package app.weather.fragments

import reporting.ErrorReporter

suspend fun appInitCoroutine(fragment: CurrentWeatherFragment) {
    ErrorReporter.getApp().notifyListener(fragment)
}
