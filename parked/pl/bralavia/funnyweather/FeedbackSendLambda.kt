/*
 * Calls the wrapped sender's suspending send whenever run is invoked.
 */
package pl.bralavia.funnyweather

class FeedbackSendLambda (
    private val baseFeedbackSender: FeedbackSender,
){
	internal suspend fun run() {
		baseFeedbackSender.send()
	}
}
