/*
 * Holds one parking rate as parsed from JSON by Gson, whose SerializedName annotations map the
 * snake_case keys. Each optional block chain holds blocks, each with a fee, a start and end time
 * and a type string. Shortcuts pair a label with a duration and a fee. The top level adds the
 * currency, timezone, open flag, creation time and the minimum and maximum durations.
 */
package app.rate

import com.google.gson.annotations.SerializedName

data class PickerRate(

    @SerializedName("block_chains")
    val blockChains: List<BlockChain>?,

    val currency: String,

    val shortcuts: List<Shortcut>?,

    val timezone: String,

    @SerializedName("is_open")
    val isOpen: Boolean,

    @SerializedName("created_at")
    val createdAt: String,

    @SerializedName("min_duration")
    val minDuration: Long,

    @SerializedName("max_duration")
    val maxDuration: Long
) {
    data class BlockChain(
        @SerializedName("max_fare")
        var maxFare: Float?,
        val blocks: List<Block>,
        val type: String
    )

    data class Block(
        val name: String,
        val label: String,
        val increment: Int,
        val type: String,

        @SerializedName("parking_fee")
        val parkingFee: Float,

        @SerializedName("start_time")
        var startTime: String,

        @SerializedName("end_time")
        var endTime: String
    ) {
        /**
         * Recomputed on each read by matching the upper-cased type to a constant name, so "flat"
         * gives FLAT, while a type outside the five constants makes valueOf throw
         * IllegalArgumentException.
         */
        val blockType: BlockType
            get() = BlockType.valueOf(type.uppercase())

        /**
         * The key holds the lower-case form, but blockType matches on constant names and never
         * reads it.
         */
        enum class BlockType(val key: String) {
            CLOSED("closed"),
            FREE("free"),
            FLAT("flat"),
            VARIABLE("variable"),
            UNDEFINED("undefined")
        }
    }

    data class Shortcut(
        val description: String,
        val label: String,
        val name: String,
        val duration: Long,

        @SerializedName("parking_fee")
        val parkingFee: Float
    )
}
