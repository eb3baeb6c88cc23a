package app.launcher

import app.contract.ResultContract

class ActivityLauncher<out I, O: Any>(
    val contract: ResultContract<I, O>,
    val callback: ResultCallback<O>
)
