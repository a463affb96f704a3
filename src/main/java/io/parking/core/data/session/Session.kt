package io.parking.core.data.session

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.space.Space
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.zone.Zone
import org.threeten.bp.OffsetDateTime

/**
 * A parking session: where, for what, from when until when, and how it was paid (a card, a
 * wallet, or a third party such as "paypal" or "googlepay").
 */
@Entity(tableName = "sessions")
data class Session(
    @PrimaryKey val id: Long,
    val zone: Zone,
    val space: Space?,
    val vehicle: Vehicle?,
    @SerializedName("start_time") val startTime: OffsetDateTime,
    @SerializedName("end_time") val endTime: OffsetDateTime,
    val fees: List<LineItem>,
    val currency: String,
    val total: Float,
    val card: Card?,
    val wallet: Wallet?,
    @SerializedName("third_party") val thirdParty: String?,
    val transactions: List<Transaction>?
)
