/*
 * Room stores a quote's List<PaymentOption> as one Gson JSON text column. The TypeToken keeps the
 * element type, so reading back builds PaymentOption objects.
 */
package io.parking.core.data.quote

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.parking.core.data.payments.PaymentOption

/**
 * A quote's payment options as one JSON text column.
 */
object QuoteTypeConverter {

  @TypeConverter
  @JvmStatic
  fun fromPaymentOptions(options: List<PaymentOption>?): String? = Gson().toJson(options)

  @TypeConverter
  @JvmStatic
  fun paymentOptionsFromJson(value: String?): List<PaymentOption>? =
      Gson().fromJson(value, object : TypeToken<List<PaymentOption>>() {}.type)
}
