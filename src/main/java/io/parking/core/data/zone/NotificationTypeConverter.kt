/*
 * Room converters that store a zone's notification list as a single JSON string column through
 * Gson.
 */
package io.parking.core.data.zone

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object NotificationTypeConverter {

    @TypeConverter
    @JvmStatic
    fun fromJsonString(value: String?): ArrayList<Notification>? {
        // The anonymous TypeToken subclass keeps the generic element type, which Gson would
        // otherwise lose to erasure.
        val type = object : TypeToken<ArrayList<Notification>>() {}.type
        return Gson().fromJson(value, type)
    }

    @TypeConverter
    @JvmStatic
    fun toJsonString(value: ArrayList<Notification>?): String {
        return Gson().toJson(value)
    }
}
