/*
 * Room access to cached zones and zone availability. Queries that take cacheTime return only rows
 * whose updated stamp is newer than it, so a stale row reads as absent. Nearby results are tracked
 * by flipping the nearby flag rather than deleting rows, and every insert replaces any row with
 * the same key.
 */
package io.parking.core.data.zone

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class ZoneDao {
    @Query("SELECT * FROM zone")
    abstract fun getAll(): LiveData<List<Zone>?>

    // We are never removing items from the local
    @Query("UPDATE zone SET nearby = 0 WHERE nearby = 1")
    abstract fun clearNearbyZones()

    @Query("SELECT * FROM zone WHERE nearby = 1")
    abstract fun getNearbyZones(): LiveData<List<Zone>?>

    /**
     * Emits null when the stored row is older than cacheTime, and the repository's shouldFetch
     * takes that null as the cue to request fresh data.
     */
    @Query("SELECT * FROM zone_availability WHERE zoneId = :zoneId AND updated > :cacheTime")
    abstract fun getZoneAvailability(zoneId: Long, cacheTime: Long): LiveData<ZoneAvailability?>

    @Query("SELECT * FROM zone WHERE number = :number AND updated > :cacheTime")
    abstract fun findByNumber(number: String, cacheTime: Long): LiveData<List<Zone>?>

    @Query("SELECT * FROM zone WHERE id = :zoneId AND updated > :cacheTime")
    abstract fun findById(zoneId: Long, cacheTime: Long): LiveData<Zone?>

    // No caching
    @Query("SELECT * FROM zone WHERE id = :zoneId")
    abstract fun findByIdAsEntity(zoneId: Long): Zone?

    @Query("SELECT * FROM zone WHERE id = :zoneId LIMIT 1")
    abstract fun getZoneById(zoneId: Long): Zone

    @Query("DELETE FROM zone")
    abstract fun deleteAllZones()

    // We are never removing items from the local
    @Transaction
    open fun updateNearby(zones: List<Zone>) {
        // Within the transaction the clear runs before the insert, so only zones in this batch
        // keep nearby set, provided the caller flagged them; older zone rows stay stored.
        clearNearbyZones()
        insert(zones)
    }

    // Zones
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(zone: Zone)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(zones: List<Zone>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(zoneAvailability: ZoneAvailability)
}
