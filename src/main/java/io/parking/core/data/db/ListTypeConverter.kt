/*
 * Room converters that store String and Long lists as Gson JSON text in one column and read them
 * back. Each call builds a new Gson.
 */
package io.parking.core.data.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * String and Long lists as JSON text.
 */
object ListTypeConverter {

  /**
   * A null column gives null, since Gson returns null for null input.
   */
  @TypeConverter
  @JvmStatic
  fun toStringList(value: String?): ArrayList<String>? =
      Gson().fromJson(value, object : TypeToken<ArrayList<String>>() {}.type)

  @TypeConverter
  @JvmStatic
  fun fromStringList(list: ArrayList<String>?): String? = Gson().toJson(list)

  @TypeConverter
  @JvmStatic
  fun toLongList(value: String?): ArrayList<Long>? =
      Gson().fromJson(value, object : TypeToken<ArrayList<Long>>() {}.type)

  @TypeConverter
  @JvmStatic
  fun fromLongList(list: ArrayList<Long>?): String? = Gson().toJson(list)
}
