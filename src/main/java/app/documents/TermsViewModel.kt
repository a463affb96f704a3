package app.documents

import android.content.SharedPreferences
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.Resource
import io.parking.core.data.auth.AuthService
import io.parking.core.data.auth.Token
import io.parking.core.data.auth.TokenRepository
import io.parking.core.data.termsconditions.TermsAndConditions
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException
import wallet.PreferencesStore

/**
 * The terms screen: which documents it shows ([viewState]), the documents from the server
 * ([termsResource]) and who accepts them ([accountState]). A signed-in user reviews the terms, then
 * the privacy policy; anyone else accepts both at once.
 */
class TermsViewModel @Inject constructor(
    private val authService: AuthService,
    tokenRepository: TokenRepository,
    private val preferences: SharedPreferences
) : ViewModel() {

    data class ViewState(val screen: DocumentScreen)

    data class AccountState(val isSignedIn: Boolean, val isNewUser: Boolean)

    /** The name of the preferences the terms approval is kept in, the app's own. */
    val prefsName = "parking"

    val accountState = AccountState(
        isSignedIn = tokenRepository.load(Token.Type.ID).onErrorResumeNext(Maybe.empty()).blockingGet() != null,
        isNewUser = !PreferencesStore(preferences).isTermsApproved
    )

    private val viewStateData = MutableLiveData(ViewState(
        if (accountState.isSignedIn) DocumentScreen.TERMS_AND_CONDITIONS_SCREEN else DocumentScreen.DEFAULT_DOCUMENTS_SCREEN
    ))
    val viewState: LiveData<ViewState> = viewStateData

    private val termsData = MutableLiveData<Resource<List<TermsAndConditions>>>()
    val termsResource: LiveData<Resource<List<TermsAndConditions>>> = termsData

    private var terms: List<TermsAndConditions> = emptyList()

    private var request: Disposable? = null

    /** The screen's [view] is up: the documents are fetched, once. */
    fun attach(view: View) {
        if (request != null) return
        termsData.value = Resource.loading(null)
        request = authService.getDocumentsAsync()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { termsData.postValue(Resource.success(it)) },
                { termsData.postValue(Resource.error(it.message, null, Resource.Error((it as? HttpException)?.code() ?: 500))) }
            )
    }

    fun getTermsList(): List<TermsAndConditions> = terms

    fun setTerms(terms: List<TermsAndConditions>) {
        this.terms = terms
    }

    /** Keeps the ids of the accepted documents. */
    fun setTermIds(ids: List<String>) {
        preferences.edit().putStringSet(ACCEPTED_TERM_IDS, ids.toSet()).apply()
    }

    /** The terms are accepted: the privacy policy comes next. */
    fun finishFlow() {
        viewStateData.value = ViewState(DocumentScreen.PRIVACY_POLICY_SCREEN)
    }

    /** The privacy policy was left unaccepted: the review starts again at the terms. */
    fun onLeave() {
        viewStateData.value = ViewState(DocumentScreen.TERMS_AND_CONDITIONS_SCREEN)
    }

    override fun onCleared() {
        request?.dispose()
    }

    companion object {
        private const val ACCEPTED_TERM_IDS = "acceptedTermIds"
    }
}
