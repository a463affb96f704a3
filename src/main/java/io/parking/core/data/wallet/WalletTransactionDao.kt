/*
 * Room access to cached wallet transactions: wipe the table, or watch one wallet's list, newest
 * first.
 */
package io.parking.core.data.wallet

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import io.parking.core.data.BaseDao

@Dao
interface WalletTransactionDao : BaseDao<Wallet.Transaction> {

    @Query("DELETE FROM wallet_transactions")
    fun deleteAll()

    /**
     * Equal creation times fall back to the highest id first, so the order stays stable.
     */
    @Query("SELECT * FROM wallet_transactions WHERE walletId = :walletId ORDER BY datetime(createdAt) DESC, id DESC")
    fun getAll(walletId: Long): LiveData<List<Wallet.Transaction>>
}
