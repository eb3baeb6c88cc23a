/*
 * Creates threads whose names combine the fixed tag with the next number from the owner's shared
 * counter, so the names increase.
 */
package app.util4

import java.util.concurrent.ThreadFactory

class WorkerThreadFactory internal constructor(
  val owner: BackgroundExecutor
) : ThreadFactory {

  val tag: String = "PlacePickerActivity"

  override fun newThread(r: Runnable): Thread {
    return Thread(
      r,
      "LFW_WorkerGroup@${tag}#${owner.threadIdCounter.getAndIncrement()}"
    )
  }
}
