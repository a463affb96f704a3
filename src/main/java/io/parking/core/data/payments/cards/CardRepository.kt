/*
 * Joins the card APIs and the Room cards table into LiveData Resource streams. Reads use
 * NetworkBoundResource with a day cache policy and save fetched cards with a fresh updated time.
 * Writes use NetworkUnboundResource, which sends the request and then mirrors the result locally:
 * an insert on add or update, and a delete on delete. A 404 from a fetch or delete removes the
 * local row, so the table drops cards the server no longer reports.
 */
package io.parking.core.data.payments.cards

import androidx.lifecycle.LiveData
import io.parking.core.data.AppExecutors
import io.parking.core.data.CachePolicy
import io.parking.core.data.NetworkBoundResource
import io.parking.core.data.NetworkUnboundResource
import io.parking.core.data.Resource
import io.parking.core.data.api.ApiResponse
import io.parking.core.data.db.ParkingDb
import io.parking.core.data.query.QueryDao
import io.parking.core.data.query.QueryResult

class CardRepository(val appExecutors: AppExecutors, val dao: CardDao, val service: CardService,
                     val pciService: CardPCIService,
                     val queryDao: QueryDao,
                     val db: ParkingDb) {
    /**
     * getAll stores the fetched id list in QueryDao under this key.
     */
    val queryKey = "cards"

    fun getAll(): LiveData<Resource<List<Card>>> {
        // CachePolicy.DAY supplies the minimum valid time passed to the DAO read.
        return object : NetworkBoundResource<List<Card>, List<Card>>(appExecutors, cachePolicy = CachePolicy.DAY) {
            override fun loadFromDb(): LiveData<List<Card>> {
                return dao.getCards(cachePolicy.minValidTime())
            }

            /**
             * Returning true asks for a network fetch on every load, whatever the cached list
             * holds.
             */
            override fun shouldFetch(data: List<Card>?): Boolean {
                return true
            }

            override fun createCall(): LiveData<ApiResponse<List<Card>>> {
                return service.getCards()
            }

            override fun saveCallResult(item: List<Card>) {
                // Every card gets the save timestamp before the insert.
                item.forEach { it.updated = System.currentTimeMillis() }
                dao.insert(*item.toTypedArray())
                // The query record keeps the fetched ids in server order. It then gets a total,
                // which is totalCount or the list size when totalCount is null. It also gets the
                // list size, or null when the list is longer than that total. Example: 5 cards
                // with totalCount 12 give 12 and 5, while 5 cards with totalCount 3 give 3 and
                // null.
                apiResponse?.let {
                    queryDao.insert(QueryResult(queryKey, queryKey, arrayListOf(*item.map { it.id }.toTypedArray()), it.totalCount
                            ?: item.size, if (item.size <= (it.totalCount
                                            ?: item.size)) item.size else null))
                }


            }
        }.asLiveData()
    }


    fun getCardById(cardId: Long): LiveData<Resource<Card>> {
        return object : NetworkBoundResource<Card, Card>(appExecutors, cachePolicy = CachePolicy.DAY) {
            override fun createCall(): LiveData<ApiResponse<Card>> {
                return service.getCardById(cardId)
            }

            override fun saveCallResult(item: Card) {
                item.updated = System.currentTimeMillis()
                dao.insert(item)
            }

            override fun shouldFetch(data: Card?): Boolean {
                return true
            }

            override fun loadFromDb(): LiveData<Card> {
                return dao.findById(cardId, cachePolicy.minValidTime())
            }

            /**
             * A 404 means the server has no such card, so the cached row is removed after the base
             * failure handling.
             */
            override fun onFetchFailed(error: Resource.Error) {
                super.onFetchFailed(error)
                if (error.code == 404) {
                    dao.deleteCard(cardId)
                }
            }
        }.asLiveData()
    }

    /**
     * The local row is deleted on success and also on a 404, since in both cases the card is gone
     * on the server. Other errors leave it in place.
     */
    fun delete(cardId: Long): LiveData<Resource<Card>> {
        return object : NetworkUnboundResource<Card>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<Card>> {
                return service.delete(cardId)
            }

            override fun saveCallResult(item: Card) {
                dao.deleteCard(cardId)
            }

            override fun onFetchFailed(error: Resource.Error) {
                if (error.code == 404) {
                    dao.deleteCard(cardId)
                }
            }
        }.asLiveData()
    }

    /**
     * The card number and cvv go only to pciService. Only the Card the server returns is saved
     * locally, stamped with the save time.
     */
    fun addNew(cardNumber: String, cvv: Int?, month: Int, year: Int, postalCode: String?, nickname: String?, region: String): LiveData<Resource<Card>> {
        return object : NetworkUnboundResource<Card>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<Card>> {
                return pciService.addCard(region, CardPCIService.AddCard(cardNumber, month, year, cvv, postalCode, nickname))
            }

            override fun saveCallResult(item: Card) {
                item.updated = System.currentTimeMillis()
                dao.insert(item)
            }
        }.asLiveData()
    }

    /**
     * Null arguments are passed into UpdateCard as null. The Card the server returns is stamped
     * and inserted.
     */
    fun update(cardId: Long, cvvCode: Int?, month: Int?, year: Int?, postalCode: String?, nickname: String?): LiveData<Resource<Card>> {
        return object : NetworkUnboundResource<Card>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<Card>> {
                return service.updateCard(cardId, CardService.UpdateCard(cardId, month, year, cvvCode, postalCode, nickname))
            }

            override fun saveCallResult(item: Card) {
                item.updated = System.currentTimeMillis()
                dao.insert(item)
            }
        }.asLiveData()
    }
}
