package additional

import android.content.Context
import android.widget.RemoteViews
import androidx.annotation.DrawableRes
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import weather.format.WeatherFormatUtils

/**
 * The value the widget shows in its additional column, beside the temperature. [key] is the
 * widget_additional preference value; the first entry is the fallback when nothing suits.
 */
enum class AdditionalParam(@JvmField val key: String, @DrawableRes @JvmField val icon: Int) {
    HUMIDITY("humidity", R.drawable.wic_raindrop),
    PRESSURE("pressure", R.drawable.wic_barometer),
    UVI("uv_index", R.drawable.ic_sun),
    WIND("wind_gust", R.drawable.wic_windmill4),
    PRECIP_INTENS("precip_intensity", R.drawable.wic_rain_gray);

    /** Whether [weather] has a value for this parameter. */
    fun isAvailable(weather: ImmutableWeatherRaw): Boolean = when (this) {
        HUMIDITY -> !WeatherFormatUtils.isMissing(weather.humidity)
        PRESSURE -> !WeatherFormatUtils.isMissing(weather.pressure)
        UVI -> !WeatherFormatUtils.isMissing(weather.uvIndex)
        WIND -> !WeatherFormatUtils.isMissing(weather.windGust)
        PRECIP_INTENS -> !WeatherFormatUtils.isMissing(weather.precipIntensity)
    }

    /**
     * How well this parameter suits [weather]: a missing value is never shown, and a value worth a
     * warning (falling precipitation, gusts of 30 km/h or more, a UV index of 6 or more) must be.
     */
    fun priorityFor(weather: ImmutableWeatherRaw): ParamPriority {
        if (!isAvailable(weather)) return ParamPriority.PROHIBITED
        return when (this) {
            PRECIP_INTENS ->
                if (weather.precipIntensity > 0.0) ParamPriority.MANDATORY else ParamPriority.NOT_PREFERRED
            WIND ->
                if (weather.windGust >= WINDY_GUST_MS) ParamPriority.MANDATORY else ParamPriority.NOT_PREFERRED
            UVI ->
                if (weather.uvIndex >= HIGH_UV_INDEX) ParamPriority.MANDATORY else ParamPriority.NOT_PREFERRED
            HUMIDITY, PRESSURE -> ParamPriority.OPTIONAL
        }
    }

    /** Shows this parameter's icon and the formatted value of [current] in the widget. */
    fun fillViews(remoteViews: RemoteViews, current: ImmutableLFWeatherCurrent, context: Context) {
        val text = when (this) {
            HUMIDITY -> current.humidityFormatted
            PRESSURE -> current.pressureFormatted
            UVI -> current.uvIndexFormatted
            WIND -> current.windGustFormatted
            PRECIP_INTENS -> current.precipIntensity
        }
        remoteViews.setImageViewResource(R.id.first_row_elem5, icon)
        remoteViews.setTextViewText(R.id.WiNdToRtOp, text)
    }

    private companion object {
        /** 30 km/h in m/s, the speed at which the weather counts as windy. */
        const val WINDY_GUST_MS = 8.333333333333334
        const val HIGH_UV_INDEX = 6
    }
}
