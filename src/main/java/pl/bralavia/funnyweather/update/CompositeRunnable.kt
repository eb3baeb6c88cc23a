package pl.bralavia.funnyweather.update

/** Runs its [runnables] in the order they were added. */
class CompositeRunnable : Runnable {
    @JvmField
    val runnables: MutableList<Runnable> = ArrayList()

    override fun run() {
        for (runnable in runnables) {
            runnable.run()
        }
    }
}
