/*
 * Room access to the cards table: LiveData reads, deletes by id or of all rows, and inserts
 * inherited from BaseDao.
 */
package io.parking.core.data.payments.cards

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import io.parking.core.data.BaseDao

@Dao
abstract class CardDao : BaseDao<Card> {
    /**
     * Rows are sorted by id, highest first. cacheTime is only echoed back as a column, and no rows
     * are filtered by it.
     */
    @Query("SELECT :cacheTime as cacheTime, * from cards ORDER BY id DESC")
    abstract fun getCards(cacheTime: Long): LiveData<List<Card>>

    @Query("SELECT :cacheTime as cacheTime, * from cards where id = :cardId")
    abstract fun findById(cardId: Long, cacheTime: Long): LiveData<Card>

    @Query("DELETE from cards where id = :cardId")
    abstract fun deleteCard(cardId: Long)

    @Query("DELETE from cards")
    abstract fun deleteAll()
}
