/*
 * Room reads of cached wallets, each a LiveData that emits again when the wallets table changes.
 */
package io.parking.core.data.wallet

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import io.parking.core.data.BaseDao

@Dao
interface WalletDao : BaseDao<Wallet> {

    /**
     * With no wallet of that id, Room emits null even though the type is non-null.
     */
    @Query("SELECT * FROM wallets WHERE id = :id")
    fun get(id: Long): LiveData<Wallet>

    @Query("SELECT * FROM wallets ORDER BY id")
    fun getAll(): LiveData<List<Wallet>>
}
