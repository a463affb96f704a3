/*
 * Room type converters that store Offer's ChargeOptions fields as Gson JSON text and read them
 * back. Each from/to pair is the inverse of the other, and every call builds a new Gson.
 */
package io.parking.core.data.wallet

import androidx.room.TypeConverter
import com.google.gson.Gson

object OfferTypeConverter {
    @TypeConverter
    @JvmStatic
    fun initialChargeFromJson(value: String?): ChargeOptions? {
        val gson = Gson()
        val type = object : com.google.gson.reflect.TypeToken<ChargeOptions>() {}.type
        return gson.fromJson(value, type)
    }

    @TypeConverter
    @JvmStatic
    fun fromInitialCharge(initialCharge: ChargeOptions?): String? {
        val gson = Gson()
        return gson.toJson(initialCharge)
    }

    @TypeConverter
    @JvmStatic
    fun chargeOptionsFromJson(value: String?): ArrayList<ChargeOptions>? {
        val gson = Gson()
        // The anonymous TypeToken keeps the ArrayList element type at runtime, so elements come
        // back as ChargeOptions rather than generic maps.
        val type = object : com.google.gson.reflect.TypeToken<ArrayList<ChargeOptions>>() {}.type
        return gson.fromJson(value, type)
    }

    @TypeConverter
    @JvmStatic
    fun fromChargeOptions(chargeOptions: ArrayList<ChargeOptions>?): String? {
        val gson = Gson()
        return gson.toJson(chargeOptions)
    }

}
