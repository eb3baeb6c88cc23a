/*
 * Forwards the screen's lifecycle observer to the app's notifyListener.
 */
package pl.bralavia.funnyweather

suspend fun loadSettings(screen: BaseActivity) {
    screen.app.notifyListener(screen.lifecycleObserver)
}
