/*
 * Builds the wallet, offer and transaction data streams by pairing each WalletService call with a
 * DAO inside anonymous NetworkBoundResource or NetworkUnboundResource subclasses and returning
 * their asLiveData() result. Reads override createCall for the network, loadFromDb for the local
 * copy, saveCallResult for writing a response into the DAO, and shouldFetch to decide on a network
 * call. Writes (create and update) override createCall, and update also overrides saveCallResult.
 * The DAOs are shared across methods, so a save made by one method shows up in another method's
 * loadFromDb.
 */
package io.parking.core.data.wallet

import androidx.lifecycle.LiveData
import io.parking.core.data.AppExecutors
import io.parking.core.data.NetworkBoundResource
import io.parking.core.data.NetworkUnboundResource
import io.parking.core.data.Resource
import io.parking.core.data.session.SessionRepository

class WalletRepository(val appExecutors: AppExecutors,
                       val walletDao: WalletDao,
                       val offerDao: OfferDao,
                       val walletTransactionDao: WalletTransactionDao,
                       val service: WalletService) {

    /**
     * Does not override saveCallResult, so the wallet the server returns is not written to
     * walletDao here, unlike updateWallet.
     */
    fun createWallet(offerId: Long, paymentData: SessionRepository.PaymentData, initialAmount: Float, rechargeAmount : Float) =
            object : NetworkUnboundResource<Wallet>(appExecutors) {
                override fun createCall() =
                    service.createWallet(WalletService.CreateWalletBody(offerId, paymentData.toSessionPayment(), initialAmount, rechargeAmount))
            }.asLiveData()

    fun getOffers() =
        object : NetworkBoundResource<List<Offer>, List<Offer>>(appExecutors) {
            override fun saveCallResult(item: List<Offer>) {
                // Clearing before inserting makes the table hold exactly the last response, so
                // offers the server dropped disappear; an empty list leaves no offers stored.
                offerDao.deleteAll()
                item.forEach {
                    offerDao.insert(it)
                }

            }

            // Returns true for any cached value, including null, so each observation asks for a
            // network call.
            override fun shouldFetch(data: List<Offer>?): Boolean {
                return true
            }

            override fun createCall() = service.getOffers()
            override fun loadFromDb() = offerDao.getAll()
        }.asLiveData()

    fun getTransactions(walletId: Long) =
        object : NetworkBoundResource<List<Wallet.Transaction>, List<Wallet.Transaction>>(appExecutors) {
            override fun saveCallResult(item: List<Wallet.Transaction>) {
                // deleteAll is called without walletId, while loadFromDb filters by walletId.
                walletTransactionDao.deleteAll()
                item.forEach {
                    walletTransactionDao.insert(it)
                }

            }

            override fun shouldFetch(data: List<Wallet.Transaction>?): Boolean {
                return true
            }

            override fun createCall() =  service.getTransactions(walletId)
            override fun loadFromDb() = walletTransactionDao.getAll(walletId)
        }.asLiveData()


    fun getWallet(id: Long): LiveData<Resource<Wallet>> =
        object : NetworkBoundResource<Wallet, Wallet>(appExecutors) {
            override fun saveCallResult(item: Wallet) {
                walletDao.insert(item)
            }

            override fun shouldFetch(data: Wallet?): Boolean {
                return true
            }

            override fun createCall() =  service.get(id)
            override fun loadFromDb() = walletDao.get(id)
        }.asLiveData()

    fun getWallets() =
        object : NetworkBoundResource<List<Wallet>, List<Wallet>>(appExecutors) {
            override fun saveCallResult(item: List<Wallet>) {
                // Nothing is deleted first, so wallets missing from this response stay in
                // walletDao and still appear in loadFromDb.
                item.forEach { wallet->
                    walletDao.insert(Wallet(wallet.id, wallet.autoRecharge,
                            wallet.balance, wallet.card, wallet.paypal_id, wallet.offer, wallet.rechargeAmount, wallet.thirdParty))
                }

            }

            override fun shouldFetch(data: List<Wallet>?): Boolean {
                return true
            }

            override fun createCall() =  service.getAll()
            override fun loadFromDb() = walletDao.getAll()
        }.asLiveData()


    fun updateWallet(walletId : Long, paymentData: SessionRepository.PaymentData, autoRecharge: Boolean, rechargeAmount : Float?) =
            object : NetworkUnboundResource<Wallet>(appExecutors) {
                // Stores the server's reply, so readers of walletDao.get or getAll for this id see
                // the updated wallet.
                override fun saveCallResult(item: Wallet) {
                    walletDao.insert(item)
                }

                override fun createCall() =
                    service.updateWallet(walletId, WalletService.UpdateWalletBody(paymentData.toSessionPayment(), autoRecharge, rechargeAmount))
            }.asLiveData()


}
