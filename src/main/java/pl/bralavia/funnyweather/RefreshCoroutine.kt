/*
 * A private suspend helper that only asks the owner to show its feedback dialog.
 */
package pl.bralavia.funnyweather

private suspend fun onRefresh(owner: FeedbackSender) {
    owner.showFeedbackDialog()

}
