/*
 * A widget provider typed to WidgetUpdaterService.LFWidgetWeather, with a static check for whether
 * any instance of it is placed.
 */
package pl.bralavia.funnyweather.b;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.Objects;

import pl.bralavia.funnyweather.widget.BaseWidgetProvider;

public class NewWidgetProvider extends BaseWidgetProvider<WidgetUpdaterService.LFWidgetWeather> {
    public static boolean hasWidgets(Context context) {
        // A null AppWidgetManager throws a NullPointerException. A null or empty id array for this
        // provider means no widgets.
        AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);
        Objects.requireNonNull(manager);
        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, NewWidgetProvider.class));
        return widgetIds != null && widgetIds.length != 0;
    }
}
