/*
 * Handles a click on the account dialog by closing it and opening one of two follow-up input
 * dialogs, chosen by the mode fixed at construction. Mode 0 asks for a new email, prefilled with
 * the user's current address. Any other mode asks for a new password. Both paths log an analytics
 * event first. Each hands the entered value to a CredentialChangeListener built with the same
 * activity and user, passing 0 for email and 1 for password.
 */
package pl.bralavia.funnyweather.support;

import android.text.InputType;
import android.view.View;

import com.google.firebase.auth.FirebaseUser;

import analytics.AnalyticsEvents;
import app.dialog.DialogBuilder;
import pl.bralavia.funnyweather.AnalyticsHelper;
import pl.bralavia.funnyweather.AnalyticsLogger;
import pl.bralavia.funnyweather.shared.R;

public final class AccountDialogClickListener implements View. OnClickListener {

    public final IdeasActivity  activity;
    public final FirebaseUser   user;
    public final DialogBuilder  dialog;
    /**
     * Only 0 selects the email path; every other value, negative ones included, falls through to
     * the password path.
     */
    public final int            mode;

    public AccountDialogClickListener(IdeasActivity a, DialogBuilder d, FirebaseUser u, int i) {
        this. mode     = i;
        this. activity = a;
        this. dialog   = d;
        this. user     = u;
    }

    @Override public final void onClick(View view) {
        switch (mode) {
            case 0: {
                dialog.dismiss();
                AnalyticsEvents.log(AnalyticsLogger.instance, "IdeasActivity", "email_change_dialog");

                String email = user.getEmail();
                // autoDismiss(false) keeps the email dialog open after Apply, so closing it is
                // left to the positive handler; Cancel goes to DialogResultListener with 0.
                DialogBuilder emailChangeBuilder = new DialogBuilder(activity)
                        .title(R.string.change_email)
                        .input(
                                activity.getTextRes(R.string.prompt_email),
                                email,
                                false,
                                new InputListener() )

                        .positiveTextRes(R.string.apply)
                        .negativeTextRes(R.string.cancel)
                        .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        .autoDismiss(false)
                        .onPositive(new CredentialChangeListener(activity, user, 0))
                        .onNegative(new DialogResultListener(0));

                emailChangeBuilder.show();
            } break;

            default: {
                dialog.dismiss();
                AnalyticsHelper helper = AnalyticsLogger.instance;
                helper.logEvent(AnalyticsHelper.category("IdeasActivity"), "pass_change_dialog");

                // The password field starts empty (null prefill), and unlike the email dialog it
                // sets no autoDismiss and no negative handler.
                DialogBuilder passChangeBuilder = new DialogBuilder(activity)
                        .title(R.string.change_password)
                        .input(
                                activity.getTextRes(R.string.prompt_password),
                                null,
                                false,
                                new InputListener() )

                        .positiveTextRes(R.string.apply)
                        .negativeTextRes(R.string.cancel);
                // Input length is bounded to 6 through 256 characters, so shorter entries are not
                // accepted as a new password.
                passChangeBuilder.inputRange(6, 256);
                passChangeBuilder
                        .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        .onPositive(new CredentialChangeListener(activity, user, 1));

                passChangeBuilder.show();
            }
        }
    }
}
