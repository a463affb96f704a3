/*
 * Room DAO for the single cached user: get returns the first row, and deleteAll clears the table.
 */
package io.parking.core.data.user

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import io.parking.core.data.BaseDao

@Dao
abstract class UserDao : BaseDao<User> {

  @Query("SELECT * FROM users LIMIT 1")
  abstract fun get(): LiveData<User?>

  @Query("DELETE FROM users")
  abstract fun deleteAll()
}
