/*
 * Pairs a listener with its executor; null means mainExecutor.
 */
package app.futures

import java.util.concurrent.Executor

class ExecutorCallback(val executor: Executor?, val callback: CompletionListener)
