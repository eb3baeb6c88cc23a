/*
 * Signs a user in with email and password or through a Google sign-in launcher. For modes other
 * than 1 and 2, it instead builds an email credential and hands it to the currently signed-in
 * Firebase user. The launching intent supplies the mode, a parcelable, a credential string and an
 * email to prefill; all but the email survive recreation through the saved-instance bundle, and
 * the parcelable is handed back by returnResult. A Firebase auth-state listener is attached while
 * the activity is started and detached on stop, along with dismissing the progress dialog that
 * attemptEmailSignIn shows while a request runs.
 */
package pl.bralavia.funnyweather.b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;
import java.util.regex.Pattern;

import callbacks.DialogCallback;
import compat.ParcelableCompat;
import dialogs.ProgressDialogHelper;
import logging.LogLevel;
import graphics.LogoLoader;
import logging.Logger;
import pl.bralavia.funnyweather.Analytics;
import pl.bralavia.funnyweather.BaseActivity2;
import pl.bralavia.funnyweather.GoogleSignInResultCallback;
import pl.bralavia.funnyweather.release.R;
import settings.LocaleSettings;
import theme.ThemeColors;
import views.ViewUtils;

public final class RegistrationActivity extends BaseActivity2 {

    /**
     * Selects the flow in attemptEmailSignIn; 1 is the fallback when the intent has no
     * "RegistrationActivity.rc" extra.
     */
    public int mode = 1;
    /**
     * Received under "extra_data" and returned under the same key by returnResult.
     */
    public Parcelable pendingData;
    public String credentialToChange;

    public FirebaseAuth firebaseAuth;
    public GoogleSignInClient googleSignInClient;
    public AuthStateListener authListener;
    /**
     * Created lazily on the first submission that passes validation, then reused for later ones.
     */
    public ProgressDialogHelper progressDialog;

    
    public Toolbar toolbar;

    public AutoCompleteTextView emailField;
    public EditText passwordField;
    public Button resetPasswordButton;
    public Button emailSignInButton;

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[_A-Za-z\\d-+]+(\\.[_A-Za-z\\d-]+)*@[A-Za-z\\d-]+(\\.[A-Za-z\\d]+)*(\\.[A-Za-z]{2,})$"

    );

    /**
     * Registered in a field initializer so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires.
     */
    public final ActivityResultLauncher<Intent> googleSignInLauncher = registerForActivityResult(
            new GoogleSignInContract(),
            new GoogleSignInResultCallback(this, 2)
    );


    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys are the ones onCreateActivity reads back after recreation.
        super.onSaveInstanceState(outState);
        outState.putParcelable("mData", pendingData);
        outState.putInt("mMode", mode);
        outState.putString("credentialToBeChanged", credentialToChange);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the removal in onStop so the listener only sees auth changes while the
        // screen is started.
        firebaseAuth.addAuthStateListener(authListener);
    }

    @Override
    public final void onStop() {
        // Dismissing here keeps a showing dialog from outliving the visible activity.
        dismissProgressDialog();
        if (authListener != null) {
            firebaseAuth.removeAuthStateListener(authListener);
        }
        super.onStop();
    }

    @Override
    public final void setColors(final @NonNull ThemeColors colors) {
        // Only the window and the two email-flow buttons are recolored; other views keep their
        // layout colors.
        super.setColors(colors);
        ViewUtils.applyWindowColor(this, colors.windowColor);

        emailSignInButton.setBackgroundColor(colors.buttonColor);
        emailSignInButton.setTextColor(colors.buttonTextColor);

        resetPasswordButton.setBackgroundColor(colors.buttonColor);
        resetPasswordButton.setTextColor(colors.buttonTextColor);
    }

    public final void attemptEmailSignIn() {
        Analytics.INSTANCE.logEvent("sign_in_email_button", "RegistrationActivity");

        // Earlier errors are cleared first so only the field failing this pass shows a message.
        emailField.setError(null);
        passwordField.setError(null);

        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            ViewUtils.showError(passwordField, getLocalizedString(pl.bralavia.funnyweather.shared.R.string.error_field_required));
            passwordField.requestFocus();
            return;
        }

        // The length must exceed 6, so "abcdef" (6 characters) is rejected and "abcdefg" (7)
        // passes; since the password is checked before the email, a form with both wrong reports
        // only the password.
        if (!(!TextUtils.isEmpty(password) && password.length() > 6)) {
            ViewUtils.showError(passwordField, getLocalizedString(pl.bralavia.funnyweather.shared.R.string.error_invalid_password));
            passwordField.requestFocus();
            return;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            ViewUtils.showError(emailField, getLocalizedString(pl.bralavia.funnyweather.shared.R.string.error_field_required));
            emailField.requestFocus();
            return;
        }

        // An empty or non-matching email stops here, with focus moved to the email field.
        if (!(!TextUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email).matches())) {
            ViewUtils.showError(emailField, getLocalizedString(pl.bralavia.funnyweather.shared.R.string.error_invalid_email));
            emailField.requestFocus();
            return;
        }

        // Cancel and touch-outside cancel are both turned off, so the dialog stays up until
        // dismissProgressDialog runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogHelper(this);
            progressDialog.checkNotBuilt();
            progressDialog.callback = new DialogCallback(0);
            progressDialog.setMessage(pl.bralavia.funnyweather.shared.R.string.wait);
            progressDialog.checkNotBuilt();
            progressDialog.cancelable = false;
            progressDialog.checkNotBuilt();
            progressDialog.canceledOnTouchOutside = false;
            progressDialog.build();
        }
        // Shown before either request starts, so the user sees it for the whole request.
        progressDialog.show();

        // Modes 1 and 2 sign in; other modes pass the email credential to the signed-in user.
        if (mode == 1 || mode == 2) {
            // The activity-scoped addOnCompleteListener overload drops the listener when the
            // activity stops.
            firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(
                    this, new EmailSignInListener(this, email, password, 1));
            return;
        }

        // With no current user, no request is made.
        final FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            final AuthCredential credential =
                    EmailAuthProvider.getCredential(email, password);
            user.ű(credential).addOnCompleteListener(
                    new CredentialUpdateListener(this, mode, user, 1));
        }
    }

    /**
     * Finishes with RESULT_OK, giving the caller pendingData back under the same "extra_data" key
     * it was read from.
     */
    public final void returnResult() {
        final Intent intent = new Intent();
        intent.putExtra("extra_data", pendingData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public final void onCreateActivity(final Bundle savedInstanceState) {
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.ȯ)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        googleSignInClient = new GoogleSignInClient(this, gso);

        final Intent intent = getIntent();

        // Intent values are read first and any saved-state values then replace them; an intent
        // mode of 3 with a saved mMode of 2 ends as 2.
        mode = intent.getIntExtra("RegistrationActivity.rc", 1);
        pendingData = ParcelableCompat.getParcelableExtra(intent, "extra_data", Parcelable.class);

        credentialToChange = intent.getStringExtra("cred_change");

        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mMode", mode);
            final Parcelable parcelable = ParcelableCompat.getParcelable(savedInstanceState, "mData", Parcelable.class);
            // A null saved parcelable keeps the intent's value instead of erasing it.
            pendingData = parcelable == null ? pendingData : parcelable;
            credentialToChange = savedInstanceState.getString("credentialToBeChanged", credentialToChange);
        }

        firebaseAuth = FirebaseAuth.getInstance();
        // Sets the language Firebase uses for the auth messages it sends to the app's locale
        // setting.
        firebaseAuth.setLanguageCode(LocaleSettings.from(this).languageCode);
        authListener = new AuthStateListener(this, 1);

        setContentView(R.layout.activity_registration);

        final ImageView logo = findViewById(R.id.llogo);
        // A failed logo load is logged and creation continues.
        try {
            logo.setImageBitmap(LogoLoader.loadLogo(this));
        } catch (IOException e) {
            Logger.logError(LogLevel.FRAMEWORK_ERROR, "RegistrationActivity", "onCreate: couldn't display logo", e);
        }

        toolbar = findViewById(R.id.toolbar);

        emailField = findViewById(R.id.email);
        // Prefilled from "email_prefill"; a missing extra gives null text.
        emailField.setText(intent.getStringExtra("email_prefill"));

        passwordField = findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new EditorActionListener(this, 1));

        emailSignInButton = findViewById(R.id.email_sign_in_button);

        resetPasswordButton = findViewById(R.id.pass_reset);
        resetPasswordButton.setText(getLocalizedString(pl.bralavia.funnyweather.shared.R.string.forgot_password));
        // Each ClickListener gets this activity and a distinct index, 0 to 4, across the reset,
        // email sign-in, Google, privacy and terms views.
        resetPasswordButton.setOnClickListener(new ClickListener(this, 0));

        emailSignInButton.setOnClickListener(new ClickListener(this, 1));

        findViewById(R.id.google_login_button).setOnClickListener(new ClickListener(this, 2));

        final TextView gdpr = findViewById(R.id.privacy_policy);
        final SpannableString privacy = new SpannableString(getLocalizedString(pl.bralavia.funnyweather.shared.R.string.privacy_policy));
        // The underline covers the whole text, from 0 to its length, with no span flags.
        privacy.setSpan(new UnderlineSpan(), 0, privacy.length(), 0);
        gdpr.setText(privacy);
        gdpr.setOnClickListener(new ClickListener(this, 3));


        final TextView terms = findViewById(R.id.terms);
        final SpannableString termsSpan = new SpannableString(getLocalizedString(pl.bralavia.funnyweather.shared.R.string.terms));
        termsSpan.setSpan(new UnderlineSpan(), 0, termsSpan.length(), 0);
        terms.setText(termsSpan);
        terms.setOnClickListener(new ClickListener(this, 4));
    }

    public final void dismissProgressDialog() {
        // The helper and its dialog can both be null before the first submission, so each is
        // checked.
        if (progressDialog != null) {
            final Dialog dialog = progressDialog.dialog;
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public final void configureActionBar(androidx.appcompat.app.H actionBar) {
        actionBar.Ƈ(true);
        actionBar.ť(pl.bralavia.funnyweather.shared.R.string.title_activity_registration);
    }

    @Override
    public final String getScreenName() {
        // The same tag names this screen in the analytics event and error log above.
        return "RegistrationActivity";
    }

    @Override
    public final Toolbar getToolbar() {
        return toolbar;
    }
}
