/*
 * Room DAO for cached quotes. getQuote emits again whenever the quotes table changes.
 */
package io.parking.core.data.quote

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import io.parking.core.data.BaseDao

@Dao
interface QuoteDao : BaseDao<Quote> {

    @Query("SELECT * FROM quotes WHERE id = :id")
    fun getQuote(id: Long): LiveData<Quote>
}
