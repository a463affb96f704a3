/*
 * Stores a jurisdiction's subdivision list in one text column as Gson JSON and reads it back as an
 * ArrayList.
 */
package io.parking.core.data.jurisdiction

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object SubdivisionListTypeConverter {

  @TypeConverter
  @JvmStatic
  fun fromArrayList(list: ArrayList<Subdivision>?): String? {
    val gson = Gson()
    return gson.toJson(list)
  }

  @TypeConverter
  @JvmStatic
  fun fromString(value: String?): ArrayList<Subdivision>? {
    val gson = Gson()
    // The TypeToken keeps the element type, so entries come back as Subdivision objects; a null
    // column yields a null list.
    val listType = object : TypeToken<ArrayList<Subdivision>?>() {}.type
    return gson.fromJson(value, listType)
  }
}
