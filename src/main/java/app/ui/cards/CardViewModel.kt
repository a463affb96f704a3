/*
 * Exposes one card looked up by id, plus adding, updating and deleting cards, for the UI, backed
 * by CardRepository. setCardId drives card through a switchMap, and updateCard takes its id from
 * the card already loaded there. addCard sends each repository result through updateLoading, so
 * loading tracks whether the add is still in progress.
 */
package app.ui.cards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import io.parking.core.data.AbsentLiveData
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.payments.cards.CardRepository
import app.preferences.Preferences

class CardViewModel(
    private val cardRepository: CardRepository,
    private val preferences: Preferences
): ViewModel() {

    val selectedCard = MutableLiveData<Card>()

    private val cardId = MutableLiveData<Long>()

    /**
     * Each new id swaps in a fresh repository lookup, and a null id yields an absent source
     * instead of a query.
     */
    val card: LiveData<Resource<Card>> = Transformations.switchMap(cardId) {
        if (it == null) AbsentLiveData.create()
        else cardRepository.getCardById(it)
    }

    val loading = MutableLiveData<Boolean>().apply {
        postValue(false)
    }

    private var busy = false

    private var enabled = true

    fun deleteCard(cardId: Long): LiveData<Resource<Card>> = cardRepository.delete(cardId)

    fun isBusy() = busy

    fun isEnabled(): Boolean {
        return enabled
    }

    fun addCard(
        cardNumber: String,
        cvvCode: Int?, month: Int, year: Int, postalCode: String?, nickname: String?
    ): LiveData<Resource<Card>> = Transformations.map(cardRepository.addNew(
        cardNumber,
        cvvCode,
        month,
        year,
        postalCode,
        nickname,
        preferences.dataToken()
    )) {
        updateLoading(it)
    }

    /**
     * Sets loading to true for a LOADING status and false for any other status, then returns the
     * resource unchanged.
     */
    private fun updateLoading(it: Resource<Card>): Resource<Card> {
        when (it.status) {
            Status.LOADING -> {
                loading.postValue(true)
            }
            else -> {
                loading.postValue(false)
            }
        }
        return it
    }

    fun setCardId(cardId: Long) {
        this.cardId.postValue(cardId)
    }

    fun setEnabled(enabled: Boolean) { this.enabled = enabled }

    /**
     * Returns an absent LiveData when card holds no data yet, for example before the posted id has
     * been applied or while card has no observer.
     */
    fun updateCard(
        month: Int?,
        year: Int?,
        cvvCode: Int?,
        postalCode: String?,
        nickname: String?
    ) =
        card.value?.data?.let {
            cardRepository.update(
                it.id,
                cvvCode,
                month,
                year,
                postalCode,
                nickname
            )
        } ?: AbsentLiveData.create()
}
