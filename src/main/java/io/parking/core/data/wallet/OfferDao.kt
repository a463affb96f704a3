/*
 * Room access to cached offers: clear the offers table, or watch every row ordered by id.
 */
package io.parking.core.data.wallet

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import io.parking.core.data.BaseDao

@Dao
interface OfferDao : BaseDao<Offer> {

    @Query("DELETE FROM offers")
    fun deleteAll()

    @Query("SELECT * FROM offers ORDER BY id")
    fun getAll(): LiveData<List<Offer>>
}
