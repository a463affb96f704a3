/*
 * Room access to the vehicles table. Both reads hide rows whose updated time is not after
 * cacheTime, so stale rows disappear from views. Writes replace by primary key.
 */
package io.parking.core.data.vehicle

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.parking.core.data.BaseDao

@Dao
interface VehicleDao : BaseDao<Vehicle> {

    /**
     * REPLACE overwrites a row with the same id, so a refetch refreshes its fields and updated
     * time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vehicles: List<Vehicle>)

    @Query(
        """
        SELECT * 
        FROM vehicles 
        WHERE 
          updated > :cacheTime
        ORDER BY 
          datetime(last_used) DESC
        """
    )
    /**
     * Sorts by SQLite datetime() of the last_used text, newest first.
     */
    fun getAll(cacheTime: Long): LiveData<List<Vehicle>>

    @Query(
        """
        SELECT * 
        FROM vehicles 
        WHERE 
          updated > :cacheTime 
          AND id = :id
        """
    )
    /**
     * Emits null when no row with this id is newer than cacheTime.
     */
    fun getVehicleById(id: Long, cacheTime: Long): LiveData<Vehicle>

    @Query("DELETE FROM vehicles")
    fun deleteAll()

    @Query("DELETE FROM vehicles WHERE id = :id")
    fun delete(id: Long)
}
