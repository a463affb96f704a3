/*
 * Room converters that store offer lists, cards and single offers as Gson JSON strings and parse
 * them back.
 */
package io.parking.core.data.wallet

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.parking.core.data.payments.cards.Card

object WalletTypeConverter {

    @TypeConverter
    @JvmStatic
    fun fromString(value: String?): ArrayList<Offer>? {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Offer> type that erasure
        // would lose, so Gson builds Offer elements.
        val listType = object : TypeToken<ArrayList<Offer>>() {

        }.type

        // Gson returns null for a null input string.
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    @JvmStatic
    fun fromArrayList(list: ArrayList<Offer>?): String? {
        val gson = Gson()
        return gson.toJson(list)
    }

    @TypeConverter
    @JvmStatic
    fun fromCard(data : Card?): String {
        // Gson writes the text "null" for a null card, so the column gets that string rather than
        // SQL NULL.
        val gson = Gson()
        return gson.toJson(data)
    }

    @TypeConverter
    @JvmStatic
    fun cardFromJson(value : String?): Card? {
        // Card has no type parameters, so this TypeToken gives the same type as Card::class.java.
        val type = object : TypeToken<Card>() {

        }.type

        return Gson().fromJson(value, type)
    }


    @TypeConverter
    @JvmStatic
    fun fromOffer(value : Offer?): String? {
        // As with fromCard, a null offer is stored as the text "null".
        return Gson().toJson(value)
    }

    @TypeConverter
    @JvmStatic
    fun fromOfferString(value : String?): Offer? {
        val type = object : TypeToken<Offer>() {

        }.type

        return Gson().fromJson(value, type)
    }

}
