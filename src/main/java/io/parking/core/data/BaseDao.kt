/*
 * Shared Room insert, where rows clashing on a key are replaced.
 */
package io.parking.core.data

import androidx.room.Insert
import androidx.room.OnConflictStrategy

interface BaseDao<T> {

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insert(vararg obj: T)
}
