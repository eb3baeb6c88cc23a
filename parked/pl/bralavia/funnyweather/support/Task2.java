package pl.bralavia.funnyweather.support;

import pl.bralavia.funnyweather.BaseApplication;

public interface Task2 {
    /**
     * WeatherDataCleaner2 returns whatever the async helper it hands the continuation to returns.
     */
    Object execute(BaseApplication application, PremiumPrefsContinuation continuation);
}
