/*
 * Room DAO that reads the cached terms and privacy documents as LiveData.
 */
package io.parking.core.data.termsconditions

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import io.parking.core.data.BaseDao

@Dao
abstract class TermsAndConditionsDao : BaseDao<TermsAndConditions> {
    @Query(
        "select * from terms_and_conditions where type in ('Terms of Service','Privacy Policy') and updated > :cacheTime order by updated desc"
    )
    /**
     * cacheTime is an exclusive lower bound on updated. Results come newest first.
     */
    abstract fun getDocuments(cacheTime: Long): LiveData<List<TermsAndConditions>>
}
