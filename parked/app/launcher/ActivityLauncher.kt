/*
 * Holds a result contract together with a callback; the contract's output type O is non-nullable.
 */
package app.launcher

import app.contract.ResultContract

class ActivityLauncher<I, O: Any>(
    val contract: ResultContract<I, O>,
    val callback: ResultCallback
)
