/*
 * Stores and finds paged-query state keyed by the query and key pair. insert replaces the existing
 * row for the same pair.
 */
package io.parking.core.data.query

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface QueryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(result: QueryResult)

    @Query("SELECT * FROM query_result WHERE `query` = :query AND `key` = :key")
    fun find(query: String, key: String): QueryResult?
}
