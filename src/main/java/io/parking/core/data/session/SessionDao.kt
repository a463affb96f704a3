package io.parking.core.data.session

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import io.parking.core.data.BaseDao
import org.threeten.bp.OffsetDateTime

@Dao
interface SessionDao : BaseDao<Session> {

    /**
     * Sessions ending after since, the one ending first first. datetime() compares the instants,
     * whatever offset each time was stored with.
     */
    @Query("SELECT * FROM sessions WHERE datetime(endTime) > datetime(:since) ORDER BY datetime(endTime)")
    fun getActiveSessions(since: OffsetDateTime): LiveData<List<Session>>

    @Query("SELECT * FROM sessions WHERE datetime(endTime) <= datetime('now') ORDER BY datetime(endTime) DESC")
    fun getExpiredSessions(): LiveData<List<Session>>

    @Query("SELECT * FROM sessions ORDER BY datetime(startTime) DESC")
    fun getSessions(): LiveData<List<Session>>

    @Query("SELECT * FROM sessions WHERE id = :id")
    fun getSession(id: Long): LiveData<Session>

    @Query("DELETE FROM sessions WHERE id = :id")
    fun deleteById(id: Long)
}
