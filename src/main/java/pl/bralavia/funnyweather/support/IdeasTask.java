/*
 * Chains the steps of adding a phrase to the custom text pool and undoing it. Each step creates a
 * new IdeasTask with the next action. Action 0 stores the phrase and posts action 1 to the main
 * handler. Action 1 shows a snackbar whose undo action is action 2. Action 2 hands action 3 to
 * LocaleHelper.runUrgent, and action 3 removes the phrase by its id. If storing fails, a toast is
 * shown and no later step runs.
 */
package pl.bralavia.funnyweather.support;

import app.weather.phrases.CustomTextPool;
import app.weather.phrases.PhraseUtils;
import app.util2.AppUtils2;
import app.util2.ToastLength;

import pl.bralavia.funnyweather.LocaleHelper;
import pl.bralavia.funnyweather.shared.R;
import pl.bralavia.funnyweather.textmanagers.Phrase;

public final class IdeasTask implements Runnable {

    public final IdeasActivity activity;
    public final Phrase phrase;
    public final int action;

    public IdeasTask(IdeasActivity activity, Phrase phrase, int action) {
        this.action = action;
        this.activity = activity;
        this.phrase = phrase;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                IdeasActivity ac = activity;
                Phrase phrase = this.phrase;

                // Lazily create the shared pool
                CustomTextPool customTextPool = CustomTextPool.instance;
                // The second check under the class lock lets only one of two racing tasks create
                // the pool; the other reuses the pool already published.
                if (customTextPool == null) {
                    synchronized (CustomTextPool.class) {
                        customTextPool = CustomTextPool.instance;
                        if (customTextPool == null) {
                            customTextPool = CustomTextPool.getInstance(ac);
                            CustomTextPool.instance = customTextPool;
                        }
                    }
                }
                // On false, the phrase was not stored, so the snackbar and its undo are never
                // offered.
                boolean customText = customTextPool.putCustomText(phrase, true);

                if (!customText) {
                    AppUtils2.INSTANCE.showToastFromResource(ac, R.string.something_went_wrong, ToastLength.LENGTH_LONG);
                } else {
                    // The snackbar step is posted to the activity's main handler rather than run
                    // inline.
                    ac.getMainHandler().post(new IdeasTask(ac, phrase, 1));
                }

                break;
            }
            case 1: {
                IdeasActivity ac = activity;
                ac.showSnackbarWithAction(ac.getTextRes(R.string.phrase_added), ac.getTextRes(R.string.undo), new IdeasTask(ac, phrase, 2));
                break;
            }
            case 2: {
                IdeasActivity ac = activity;
                // The undo runs through LocaleHelper.runUrgent under this label, not on the calling thread.
                LocaleHelper.runUrgent("IdeasActivity_phrase_add_undoer", new IdeasTask(ac, phrase, 3));
                break;
            }
            default: {
                IdeasActivity ac = activity;
                // Any action above 2 removes the phrase, using the phrase id.
                int phraseId = phrase.getPhraseId();
                PhraseUtils phraseUtils = PhraseUtils.INSTANCE;
                phraseUtils.removeCustomText(ac, phraseId);
            }
        }
    }

}
