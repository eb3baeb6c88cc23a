package pl.bralavia.funnyweather.cards

import app.util2.Speech

/**
 * Lets a card get text-to-speech text and a Speech engine from its host.
 */
interface CardTtsHost {
    var ttsProvider: (() -> TtsWrapper?)?

    fun getTtsEngine(): Speech
}
