/*
 * Lets Room keep nested objects (card, space, vehicle, wallet, zone, and lists of line items and
 * transactions) as JSON text columns, using Gson in both directions. Each from method writes what
 * its matching FromJson method reads. Every call builds its own Gson, so no state is shared
 * between calls. Gson uses the field names as JSON keys, so renaming fields in these classes can
 * stop older rows from mapping onto the new fields.
 */
package io.parking.core.data.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.session.Transaction
import io.parking.core.data.space.Space
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.zone.Zone

object SessionTypeConverter {

  @TypeConverter
  @JvmStatic
  fun fromCard(data: Card?): String {
    val gson = Gson()
    // A null card is written as the text "null", which cardFromJson turns back into null.
    return gson.toJson(data)
  }

  @TypeConverter
  @JvmStatic
  fun cardFromJson(value: String?): Card? {
    val gson = Gson()
    val type = object : TypeToken<Card>() {}.type
    return gson.fromJson(value, type)
  }

  @TypeConverter
  @JvmStatic
  fun fromSpace(data: Space?): String {
    val gson = Gson()
    return gson.toJson(data)
  }

  @TypeConverter
  @JvmStatic
  fun spaceFromJson(value: String?): Space? {
    val gson = Gson()
    val type = object : TypeToken<Space>() {}.type
    return gson.fromJson(value, type)
  }

  @TypeConverter
  @JvmStatic
  fun fromVehicle(data: Vehicle?): String {
    val gson = Gson()
    return gson.toJson(data)
  }

  @TypeConverter
  @JvmStatic
  fun vehicleFromJson(value: String?): Vehicle? {
    val gson = Gson()
    val type = object : TypeToken<Vehicle>() {}.type
    return gson.fromJson(value, type)
  }

  @TypeConverter
  @JvmStatic
  fun fromWallet(data: Wallet?): String {
    val gson = Gson()
    return gson.toJson(data)
  }

  @TypeConverter
  @JvmStatic
  fun walletFromJson(value: String?): Wallet? {
    val gson = Gson()
    val type = object : TypeToken<Wallet>() {}.type
    return gson.fromJson(value, type)
  }

  @TypeConverter
  @JvmStatic
  fun fromZone(data: Zone): String {
    val gson = Gson()
    return gson.toJson(data)
  }

  @TypeConverter
  @JvmStatic
  fun zoneFromJson(value: String): Zone {
    val gson = Gson()
    val type = object : TypeToken<Zone>() {}.type
    return gson.fromJson(value, type)
  }

  @TypeConverter
  @JvmStatic
  fun fromLineItems(data: List<LineItem>?): String? = Gson().toJson(data)

  @TypeConverter
  @JvmStatic
  fun lineItemsFromJson(value: String?): List<LineItem>? =
      Gson().fromJson(value, object : TypeToken<List<LineItem>>() {}.type)

  @TypeConverter
  @JvmStatic
  fun fromTransactions(data: List<Transaction>?): String? = Gson().toJson(data)

  @TypeConverter
  @JvmStatic
  fun transactionsFromJson(value: String?): List<Transaction>? =
      Gson().fromJson(value, object : TypeToken<List<Transaction>>() {}.type)
}
