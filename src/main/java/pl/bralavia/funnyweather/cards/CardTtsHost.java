/*
 * Interface for a card host that exposes a replaceable text-to-speech provider function and its
 * Speech engine.
 */
package pl.bralavia.funnyweather.cards;

import kotlin.jvm.functions.Function0;

import app.util2.Speech;

public interface CardTtsHost {
    Function0 getTtsProvider();

    void setTtsProvider(Function0 provider);

    Speech getTtsEngine();
}
