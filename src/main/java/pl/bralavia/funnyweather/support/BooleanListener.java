/*
 * Callback receiving a single boolean result, adding onResult to BaseListener.
 */
package pl.bralavia.funnyweather.support;

public interface BooleanListener extends BaseListener {
    void onResult(boolean result);
}
