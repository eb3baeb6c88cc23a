/*
 * Runnable that reports a card state change to the card's expand listener. Action 0 passes true
 * and any other value passes false, so only 0 means expanded.
 */
package pl.bralavia.funnyweather.cards;

public final class CardToggleTask implements Runnable {

    public final ExpandableWeatherCard card;
    public final int action;

    public CardToggleTask(ExpandableWeatherCard card, int action) {
        this.action = action;
        this.card = card;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                card.notifyExpandListener(true);
                break;
            }
            default: {
                card.notifyExpandListener(false);
            }
        }
    }
}
