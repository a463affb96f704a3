package io.parking.core.data.space

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

import io.parking.core.data.BaseDao

@Dao
abstract class SpaceDao : BaseDao<Space> {

    @Query("SELECT * FROM spaces s WHERE s.zoneId = :zoneId AND updated > :cacheTime")
    abstract fun getAll(zoneId: Long, cacheTime: Long): LiveData<List<Space>>

    /** The zone's spaces once its list was fetched: a space looked up alone doesn't stand for the list. */
    @Query("SELECT * FROM spaces s WHERE s.zoneId = :zoneId AND updated > :cacheTime AND EXISTS (SELECT 1 FROM query_result q WHERE q.`query` = :query AND q.`key` = :key)")
    abstract fun getListed(zoneId: Long, cacheTime: Long, query: String, key: String): LiveData<List<Space>>

    @Query("SELECT * FROM spaces s WHERE s.zoneId = :zoneId AND number = :number")
    abstract fun getSpace(zoneId: Long, number: String): LiveData<Space>

    /** When the space's row was last stamped, or null without a row. */
    @Query("SELECT updated FROM spaces WHERE id = :id")
    abstract fun updatedOf(id: Long): Long?

    /**
     * This mutates the caller's Space, stamping the zone and current time before insert.
     */
    open fun insert(zoneId: Long, space: Space) =
            insert(space.apply {
                this.zoneId = zoneId 
                this.updated = System.currentTimeMillis() 
            })

    /**
     * Each element is stamped separately, so timestamps within one call can differ by a few
     * milliseconds.
     */
    open fun insert(zoneId: Long, vararg space: Space) =
            insert(*space.apply {
                forEach {
                    it.zoneId=zoneId
                    it.updated=System.currentTimeMillis()
                }
            })

    @Query("DELETE FROM spaces")
    abstract fun deleteAll()
}
