/*
 * Gson-mapped notice attached to a zone: SerializedName maps the snake_case JSON keys, and every
 * field has a default so an instance can be built empty.
 */
package io.parking.core.data.zone

import com.google.gson.annotations.SerializedName

data class Notification(
    var id: Long = 0L,
    var title: String = "",
    var message: String = "",
    var frequency: String = "",

    @SerializedName("is_required") var required: Boolean = false,
    @SerializedName("start_time") var startTime: String = "",
    @SerializedName("end_time") var endTime: String = "",
    @SerializedName("updated_at") var updatedAt: String = ""

)
