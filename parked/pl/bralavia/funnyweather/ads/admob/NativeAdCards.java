/*
 * A vertical container of NativeAdCard views, with the cards list kept in step with its children.
 * setCardCount adds or removes cards to reach a target, and the stored listener and colors are
 * applied both to existing cards and to each new one. Becoming visible schedules staggered ad
 * loads on the main handler with this view as token; becoming hidden cancels those posts and
 * destroys every card. updateCardCount clamps the configured count before applying it.
 */
package pl.bralavia.funnyweather.ads.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.V;

import java.util.ArrayList;
import java.util.Iterator;

import pl.bralavia.funnyweather.AppPrefs;
import pl.bralavia.funnyweather.advertising.AdListener;
import pl.bralavia.funnyweather.support.LApplication;
import pl.bralavia.funnyweather.cards.NativeAdCard;
import pl.bralavia.funnyweather.common.AdColors;
import pl.bralavia.funnyweather.util.DensityUtils;

public class NativeAdCards extends LinearLayout {

    /**
     * Lower bound for the clamp in getTargetAdCount; set to 0 in the static block.
     */
    public static final int MIN_CARD_COUNT;

    /**
     * Same order as the child views; that order sets the load delays in showCardsStaggered.
     */
    public final ArrayList<NativeAdCard> cards = new ArrayList<>(8);
    public AdListener adListener;
    public AdColors colors;

    static {
        MIN_CARD_COUNT = 0;
    }

    public NativeAdCards(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(VERTICAL);
        setClipToPadding(false);
        // Runs the overridden setVisibility; with cards still empty it only clears pending posts.
        setVisibility(GONE);
    }

    public void setAdListener(final AdListener nextAdListener) {
        // Same instance as before: nothing to reapply.
        if(nextAdListener == adListener) return;
        adListener = nextAdListener;
        cards.forEach(card -> card.setAdListener(nextAdListener));
    }

    /**
     * Callers are expected to pass a non-negative count; updateCardCount supplies 0 to 3.
     */
    public void setCardCount(final int count) {
        final int currentChildCount = cards.size();

        if(currentChildCount == count) return;

        final int diffCount = count - currentChildCount;

        if(diffCount < 0) {
            // Shrinking removes from the front: with 3 cards and count 1, diffCount is -2 and the
            // first two cards go.
            final Iterator<NativeAdCard> it = cards.iterator();
            for(int i = 0; i < -diffCount; ++i) {
                final NativeAdCard card = it.next();
                // Each card is destroyed before its view is detached and it leaves the list.
                card.destroy();
                removeView(card);
                it.remove();
            }
            return;
        }

        final Context context = getContext();
        // Each new card gets an 8dp top margin.
        final int childMarginTop = DensityUtils.dpToPx(8, context);

        for (int i = 0; i < diffCount; ++i) {
            final NativeAdCard card = new NativeAdCard(context);

            final LayoutParams params = new V.f(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = childMarginTop;
            card.setLayoutParams(params);

            // New cards get the stored listener and colors so they match the existing ones.
            if(adListener != null) {
                card.setAdListener(adListener);
            }
            if(colors != null) {
                card.setColors(colors);
            }

            cards.add(card);
            addView(card);
        }
    }

    public void setColors(final AdColors colors) {
        this.colors = colors;
        cards.forEach(card -> card.setColors(colors));
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeating the current visibility neither reschedules loads nor destroys cards.
        if(visibility == getVisibility()) return;

        final boolean visible = visibility == VISIBLE;
        if(!visible) {
            // Using this view as the token cancels both the pending showCardsStaggered and any
            // queued loadAd posts.
            LApplication.mainHandler.removeCallbacksAndMessages(this);
        }
        // Hiding drops every card; cards are not rebuilt on showing again until setCardCount is
        // called.
        if(!visible && !cards.isEmpty()) {
            cards.forEach(NativeAdCard::destroy);
            cards.clear();
            removeAllViews();
        } else if(visible) {
            LApplication.mainHandler.postAtTime(
                NativeAdCards.this::showCardsStaggered
            , this, SystemClock.uptimeMillis() + 700);
        }
        super.setVisibility(visibility);
    }

    @SuppressLint("MissingPermission")
    public final void showCardsStaggered() {
        for(int i = 0, n = cards.size(); i < n; ++i) {
            final NativeAdCard card = cards.get(i);
            // Card 0 loads 32ms after this call, card 1 at 544ms, card 2 at 1056ms; all carry this
            // token, so hiding cancels them.
            LApplication.mainHandler.postAtTime(card::loadAd, this, SystemClock.uptimeMillis() + 32 + i * 512);
        }
    }

    private static int getTargetAdCount() {
        // A configured 5 gives min(3,5)=3 and then max(0,3)=3; a configured -1 gives 0.
        return Math.max(MIN_CARD_COUNT, Math.min(3, AppPrefs.Config.NATIVE_AD_CARD_COUNT.get()));
    }

    public static void updateCardCount(NativeAdCards cards) {
        cards.setCardCount(getTargetAdCount());
    }
}
