package pl.bralavia.funnyweather.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import analytics.AnalyticsEvents
import app.compat.getParcelableExtraCompat
import app.dialog.VoidAction
import app.dialog.WaitDialog
import app.theme.AppColors
import app.util2.AppUtils
import app.util2.ToastLength
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await
import logging.LogLevel
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.textmanagers.Phrase
import reporting.ErrorReporter
import java.util.regex.Pattern

/**
 * Sign-in screen for e-mail/password and Google accounts, started through [RegistrationContract].
 * A [Request.Login] signs in (registering the e-mail first if it has no account) and finishes
 * once a verified, non-anonymous user is signed in; a [Request.ChangeCredential] signs the
 * current user in again and then applies the change. The request comes back with the result.
 */
class RegistrationActivity : BaseActivity() {

    /** What the caller wants from the screen; parcelled into the intent and returned with the result. */
    sealed class Request : Parcelable {

        override fun describeContents(): Int = 0

        sealed class Login : Request() {

            /** Sign in, or register an e-mail that has no account yet. */
            object OrRegister : Login() {
                @JvmField
                val CREATOR: Parcelable.Creator<OrRegister> = OrRegisterCreator()

                // Stateless: nothing is written, and OrRegisterCreator reads nothing back.
                override fun writeToParcel(dest: Parcel, flags: Int) {}
            }

            /** Like [OrRegister]; the caller continues with [next] once signed in. */
            data class OrRegisterThenContinue(val next: Phrase) : Login() {
                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeTypedObject(next, flags)
                }

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<OrRegisterThenContinue> = OrRegisterThenContinueCreator()
                }
            }
        }

        /**
         * Sets the [type] credential of the current user to [value] (the e-mail) and, unless null,
         * [password]. Firebase asks for a recent sign-in first, which this screen provides.
         */
        data class ChangeCredential(
            val type: CredentialType,
            val value: String,
            val password: String?,
        ) : Request() {
            // Read back in this order by ChangeCredentialCreator.
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(type.ordinal)
                dest.writeString(value)
                dest.writeString(password)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ChangeCredential> = ChangeCredentialCreator()
            }
        }
    }

    /** Starts Google's account picker for the client and hands back its result. */
    class GoogleSignInContract : ActivityResultContract<GoogleSignInClient, GoogleSignInResult?>() {
        override fun createIntent(context: Context, input: GoogleSignInClient): Intent = input.signInIntent

        override fun parseResult(resultCode: Int, intent: Intent?): GoogleSignInResult? =
            intent?.let { Auth.GoogleSignInApi.getSignInResultFromIntent(it) }
    }

    lateinit var request: Request
    lateinit var authClient: FirebaseAuth
    lateinit var googleApiClient: GoogleSignInClient
    private lateinit var authListener: RegistrationAuthListener
    private var progressDialog: WaitDialog? = null

    override lateinit var toolbar: Toolbar
    lateinit var emailTextView: AutoCompleteTextView
    lateinit var passwordTextView: EditText
    lateinit var resetPasswordButton: Button
    lateinit var emailSignInButton: Button

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity reaches STARTED.
     */
    val signInLauncher: ActivityResultLauncher<GoogleSignInClient> =
        registerForActivityResult(GoogleSignInContract(), GoogleSignInResultCallback(this)::onResult)

    override fun getScreenTitle(): String = TAG

    override fun usesEdgeToEdge(): Boolean = false

    override fun initContent(savedInstanceState: Bundle?) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
        // The ID token lets Firebase take the Google account; it needs the web client id of the
        // project, and the builder rejects an empty one.
        val webClientId = getString(R.string.default_web_client_id)
        if (webClientId.isNotEmpty()) {
            gso.requestIdToken(webClientId)
        }
        googleApiClient = GoogleSignIn.getClient(this, gso.build())

        // The request never changes, so the intent alone restores it after recreation.
        request = intent.getParcelableExtraCompat(EXTRA_REQUEST, Request::class.java) ?: Request.Login.OrRegister

        authClient = FirebaseAuth.getInstance()
        // Makes e-mails sent by Firebase use the app's chosen language.
        authClient.setLanguageCode(LocaleHelper.getAppLanguage(this).code)
        authListener = RegistrationAuthListener(request, this)

        setContentView(R.layout.activity_registration)

        toolbar = findViewById(R.id.toolbar)

        emailTextView = findViewById(R.id.email)
        // A credential change signs the current account in again.
        if (request is Request.ChangeCredential) {
            emailTextView.setText(authClient.currentUser?.email)
        }

        passwordTextView = findViewById(R.id.password)
        passwordTextView.setOnEditorActionListener(EditorActionListener(this, 1))

        emailSignInButton = findViewById(R.id.email_sign_in_button)

        resetPasswordButton = findViewById(R.id.pass_reset)
        resetPasswordButton.text = getTextRes(R.string.forgot_password)
        resetPasswordButton.setOnClickListener(RegistrationClickListener(this, 0))

        emailSignInButton.setOnClickListener(RegistrationClickListener(this, 1))

        findViewById<View>(R.id.google_login_button).setOnClickListener(RegistrationClickListener(this, 2))

        val privacy = findViewById<TextView>(R.id.privacy_policy)
        privacy.text = underlined(getTextRes(R.string.privacy_policy))
        privacy.setOnClickListener(RegistrationClickListener(this, 3))

        val terms = findViewById<TextView>(R.id.terms)
        terms.text = underlined(getTextRes(R.string.terms))
        terms.setOnClickListener(RegistrationClickListener(this, 4))
    }

    /** Underlines the whole label so it reads as a link. */
    private fun underlined(text: String): SpannableString {
        val span = SpannableString(text)
        span.setSpan(UnderlineSpan(), 0, span.length, 0)
        return span
    }

    override fun setupActionBar(actionBar: ActionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(getTextRes(R.string.title_activity_registration))
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        window.setBackgroundDrawable(ColorDrawable(colors.background))

        emailSignInButton.setBackgroundColor(colors.accent)
        emailSignInButton.setTextColor(colors.onAccent)

        resetPasswordButton.setBackgroundColor(colors.accent)
        resetPasswordButton.setTextColor(colors.onAccent)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop, so the listener only runs while the activity is
        // visible.
        authClient.addAuthStateListener(authListener)
    }

    override fun onStop() {
        // Closes the dialog before the activity stops so it does not stay attached to a hidden
        // window.
        dismissProgressDialog()
        if (this::authListener.isInitialized) {
            authClient.removeAuthStateListener(authListener)
        }
        super.onStop()
    }

    /** Called by [RegistrationAuthListener] right before it finishes the screen with RESULT_OK. */
    fun onLoginComplete() {
        dismissProgressDialog()
    }

    /**
     * Validates the password first, then the e-mail. Only the first failing field gets an error and
     * focus, and nothing is sent until both pass.
     */
    suspend fun performRegistration() {
        AnalyticsEvents.log(AnalyticsLogger.instance, TAG, "sign_in_email_button")

        // Clears errors from the previous attempt so only the current failure shows.
        emailTextView.error = null
        passwordTextView.error = null

        val email = emailTextView.text.toString()
        val password = passwordTextView.text.toString()

        if (TextUtils.isEmpty(password)) {
            showFieldError(passwordTextView, R.string.error_field_required)
            return
        }
        // Firebase accepts passwords of 6 characters or more, the same range the password change
        // dialog allows.
        if (password.length < 6) {
            showFieldError(passwordTextView, R.string.error_invalid_password)
            return
        }
        if (TextUtils.isEmpty(email)) {
            showFieldError(emailTextView, R.string.error_field_required)
            return
        }
        if (!EMAIL_PATTERN.matcher(email).matches()) {
            showFieldError(emailTextView, R.string.error_invalid_email)
            return
        }

        showProgressDialog()
        try {
            when (val request = request) {
                is Request.Login -> signInOrRegister(email, password)
                is Request.ChangeCredential -> changeCredential(request, email, password)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: FirebaseAuthInvalidCredentialsException) {
            showFieldError(passwordTextView, R.string.error_incorrect_password)
        } catch (e: Exception) {
            ErrorReporter.report(LogLevel.IDEAS_AUTH_ERR, TAG, "performRegistration: ", e)
            ToastLength.show(this, R.string.something_went_wrong, ToastLength.LENGTH_LONG)
        } finally {
            dismissProgressDialog()
        }
    }

    /**
     * Signs in, registering the e-mail when it has no account yet. A verified user is finished by
     * [authListener]; an unverified one is sent the verification e-mail and signs in again after
     * following it.
     */
    private suspend fun signInOrRegister(email: String, password: String) {
        val result = try {
            authClient.signInWithEmailAndPassword(email, password).await()
        } catch (e: FirebaseAuthInvalidUserException) {
            authClient.createUserWithEmailAndPassword(email, password).await()
        }
        val user = result.user ?: return
        if (!user.isEmailVerified) {
            user.sendEmailVerification().await()
            ToastLength.show(this, R.string.verification_email_sent, ToastLength.LENGTH_LONG)
        }
    }

    /** Signs the current user in again with the entered e-mail and password, then applies the change. */
    private suspend fun changeCredential(request: Request.ChangeCredential, email: String, password: String) {
        val user = authClient.currentUser
        if (user == null) {
            ErrorReporter.report(LogLevel.IDEAS_AUTH_ERR, TAG, "changeCredential: no user", null)
            ToastLength.show(this, R.string.something_went_wrong, ToastLength.LENGTH_LONG)
            return
        }
        user.reauthenticate(EmailAuthProvider.getCredential(email, password)).await()
        when (request.type) {
            CredentialType.EMAIL -> {
                if (request.value != user.email) {
                    user.updateEmail(request.value).await()
                }
                request.password?.let { user.updatePassword(it).await() }
                val changed = if (request.password != null) R.string.password_changed else R.string.email_changed
                ToastLength.show(this, changed, ToastLength.LENGTH_LONG)
            }
        }
        // The intent carries the request back to the caller.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Takes the Google account into Firebase; [authListener] finishes the screen once the user is
     * signed in.
     */
    suspend fun onGoogleSignedIn(account: GoogleSignInAccount?) {
        val idToken = account?.idToken
        if (idToken == null) {
            ErrorReporter.report(LogLevel.IDEAS_AUTH_ERR, TAG, "onGoogleSignedIn: no ID token", null)
            ToastLength.show(this, R.string.something_went_wrong, ToastLength.LENGTH_LONG)
            return
        }
        showProgressDialog()
        try {
            authClient.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ErrorReporter.report(LogLevel.IDEAS_AUTH_ERR, TAG, "onGoogleSignedIn: ", e)
            ToastLength.show(this, R.string.something_went_wrong, ToastLength.LENGTH_LONG)
        } finally {
            dismissProgressDialog()
        }
    }

    private fun showFieldError(field: EditText, messageId: Int) {
        AppUtils.setErrorWithColor(field, getTextRes(messageId))
        field.requestFocus()
    }

    /** Built once and reused on later attempts; its Cancel button only closes it. */
    private fun showProgressDialog() {
        val dialog = progressDialog ?: WaitDialog(this, callback = VoidAction { dismissProgressDialog() })
            .also { progressDialog = it }
        if (!dialog.isDisplaying) {
            dialog.show()
        }
    }

    /** Does nothing when the dialog was never built or is not showing. */
    fun dismissProgressDialog() {
        val dialog = progressDialog ?: return
        if (dialog.isDisplaying) {
            dialog.dismiss()
        }
    }

    companion object {
        private const val TAG = "RegistrationActivity"

        /** Must match the key [RegistrationContract] writes and reads. */
        const val EXTRA_REQUEST = "pl.example.funnyweather.extra.RegistrationActivity.REQUEST"

        @JvmField
        val EMAIL_PATTERN: Pattern = Pattern.compile(
            "^[_A-Za-z\\d-+]+(\\.[_A-Za-z\\d-]+)*@[A-Za-z\\d-]+(\\.[A-Za-z\\d]+)*(\\.[A-Za-z]{2,})$"
        )
    }
}
