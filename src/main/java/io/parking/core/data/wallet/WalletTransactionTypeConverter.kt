/*
 * Room converters that store a transaction's payment method as JSON text and its type as the enum
 * constant's name.
 */
package io.parking.core.data.wallet

import androidx.room.TypeConverter
import com.google.gson.Gson

object WalletTransactionTypeConverter {

    @TypeConverter
    @JvmStatic
    fun fromPaymentMethodString(value : String?): Wallet.Transaction.PaymentMethod? {
        // A null column stays null rather than going through Gson.
        return if (value != null) Gson().fromJson(value, Wallet.Transaction.PaymentMethod::class.java) else null
    }

    @TypeConverter
    @JvmStatic
    fun toPaymentMethodString(value: Wallet.Transaction.PaymentMethod?): String? {
        return if (value != null)  Gson().toJson(value, Wallet.Transaction.PaymentMethod::class.java)  else null
    }

    @TypeConverter
    @JvmStatic
    fun fromTransactionTypeString(value : String): Wallet.Transaction.Type {
        // valueOf throws IllegalArgumentException for a stored name that matches no Type constant.
        return Wallet.Transaction.Type.valueOf(value)
    }

    @TypeConverter
    @JvmStatic
    fun toTransactionTypeString(value  : Wallet.Transaction.Type?): String? {
        // Stores name, so renaming a constant breaks reading rows written earlier.
        return value?.name
    }
}
