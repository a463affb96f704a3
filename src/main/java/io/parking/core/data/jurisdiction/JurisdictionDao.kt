/*
 * Room access to cached jurisdiction rows: bulk upsert, lookup by ISO code, clearing the table,
 * and reading rows fresh enough for the cache.
 */
package io.parking.core.data.jurisdiction

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.parking.core.data.BaseDao

@Dao
interface JurisdictionDao: BaseDao<Jurisdiction> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(jurisdictions: List<Jurisdiction>)

    @Query("SELECT * FROM jurisdiction WHERE `code` = :isoCode")
    fun findByCode(isoCode: String): LiveData<Jurisdiction>

    @Query("DELETE FROM jurisdiction")
    fun deleteAll()

    /**
     * Only rows whose updated stamp is strictly newer than cacheTime come back, so stale rows look
     * absent without being deleted.
     */
    @Query("SELECT * FROM jurisdiction WHERE updated > :cacheTime")
    fun getAll(cacheTime: Long): LiveData<List<Jurisdiction>>

}
