package app.auth

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.documents.TermsAcceptFragment
import app.extensions.addDisposable
import app.onboarding.OnBoardingNavigationEventHandler
import app.ui.base.BaseBottomSheetFragment
import app.ui.notification.NotificationConfig
import com.jakewharton.rxbinding2.view.clicks
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.api.BasicErrorParser
import io.parking.core.data.auth.AuthService
import io.parking.core.data.auth.TokenClient
import io.parking.core.data.user.UserService
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.ui.widgets.LoadingButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException
import wallet.PreferencesStore

/**
 * The code screen: the code sent to the phone and the user's PIN. The code gives a token (and
 * whether the user exists); the token and the PIN sign an existing user in or create a new one.
 */
class LoginCodeFragment(args: Bundle) : BaseBottomSheetFragment(args) {

    companion object {
        private const val PHONE = "PHONE"
        private const val TOKEN = "TOKEN"
        private const val USER_EXISTS = "USER_EXISTS"

        /** The code sent to [phone]; given a confirmed code's [token], its PIN step. */
        fun newInstance(phone: String, token: String? = null) = LoginCodeFragment(Bundle().apply {
            putString(PHONE, phone)
            putString(TOKEN, token)
        })
    }

    @Inject lateinit var authService: AuthService
    @Inject lateinit var tokenClient: TokenClient
    @Inject lateinit var userSettings: UserSettingsProvider
    @Inject lateinit var preferences: SharedPreferences
    @Inject lateinit var onBoardingNavigationHandler: OnBoardingNavigationEventHandler

    private val phone get() = "+" + args.getString(PHONE)

    override fun screenName() = "login_code_screen"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_login_code, container, false)

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        setupToolbar(view.findViewById(R.id.toolbar))
        showStep(view)
        compositeDisposable.addDisposable(view.findViewById<LoadingButton>(R.id.loadingButton).button?.clicks()?.subscribe { submit(view) })
    }

    /** Once a code is confirmed only the PIN is asked for. */
    private fun showStep(view: View) {
        view.findViewById<View>(R.id.codeInput).visibility = if (args.getString(TOKEN) == null) View.VISIBLE else View.GONE
    }

    private fun submit(view: View) {
        val pin = view.findViewById<EditText>(R.id.pinInput).text.toString()
        view.findViewById<LoadingButton>(R.id.loadingButton).setLoading(true)
        if (args.getString(TOKEN) != null) return signIn(view, pin)
        val code = view.findViewById<EditText>(R.id.codeInput).text.toString()
        authService.confirm(AuthService.ConfirmationBody(phone = phone, code = code)).observe(this) { response ->
            val body = response.body?.takeIf { it.token != null } ?: return@observe failed(view, response.errorMessage)
            args.putString(TOKEN, body.token)
            args.putBoolean(USER_EXISTS, body.userExists)
            showStep(view)
            signIn(view, pin)
        }
    }

    /** The token and [pin] give the user's id and password (a token given with no code is an existing user's), then the user's tokens. */
    private fun signIn(view: View, pin: String) {
        val token = args.getString(TOKEN)
        val exists = args.getBoolean(USER_EXISTS, true)
        val credentials = if (exists) {
            authService.verify(AuthService.VerifyPinBody(phone = phone, tempPassword = token, pin = pin)).map { it.userId to it.password }
        } else {
            authService.createUser(UserService.CreateUserBody(phone = phone, tempPassword = token, pin = pin)).map { it.userId to it.password }
        }
        compositeDisposable.add(credentials
            .flatMap { (id, password) -> tokenClient.requestTokens(id, password).toSingleDefault(id) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ signedIn(it, exists) }, { error ->
                failed(view, (error as? HttpException)?.response()?.errorBody()?.string()?.let { BasicErrorParser().getError(it) })
            }))
    }

    /** Into the app, through the terms where this device has not approved them. */
    private fun signedIn(userId: Long, exists: Boolean) {
        // A new user has the wallet onboarding ahead.
        if (!exists) userSettings.setOnboardingFlowCompleted(userId, false)
        if (PreferencesStore(preferences).isTermsApproved) onBoardingNavigationHandler.openApp(router)
        else router.pushController(onBoardingNavigationHandler.applyHorizontalTransition(TermsAcceptFragment.create()))
    }

    private fun failed(view: View, message: String?) {
        view.findViewById<LoadingButton>(R.id.loadingButton).setLoading(false)
        showNotifications(NotificationConfig.error(message ?: getString(R.string.error_server)))
    }
}
