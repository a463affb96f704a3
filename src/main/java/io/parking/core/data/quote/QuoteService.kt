/*
 * Retrofit endpoints for parking quotes: a quote for a new session or an extension, a validation
 * code applied to an existing quote, or a validation priced against an active session. Each
 * returns LiveData<ApiResponse<Quote>>, the shape LiveDataCallAdapter's Factory accepts. Every
 * request body carries the calculation option the server prices with. QuoteErrorType pairs the
 * server's refusal messages with the strings the app shows.
 */
package io.parking.core.data.quote

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import com.google.gson.annotations.SerializedName
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.api.ApiResponse
import org.threeten.bp.OffsetDateTime
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface QuoteService {

    /**
     * Set zoneId with spaceId or vehicleId for a new session, or sessionId for an extension. The
     * ids that don't apply are left null.
     */
    @POST("/v1/parking/quotes")
    fun requestQuote(@Body body: QuoteRequestBody): LiveData<ApiResponse<Quote>>

    /**
     * The validation code is applied to the quote named in the path, and the answer is a Quote.
     */
    @POST("/v1/parking/quotes/{id}/validations")
    fun addValidation(@Path("id") quoteId: Long, @Body body: ValidationQuote): LiveData<ApiResponse<Quote>>

    /**
     * There is no quote id in the path: the session id in the body names what the validation
     * applies to.
     */
    @POST("/v1/parking/quotes/validations")
    fun activeSessionValidation(@Body body: ValidationBody): LiveData<ApiResponse<Quote>>

    /**
     * A zone with a space or a vehicle for a new session, or a session for its extension.
     */
    data class QuoteRequestBody(
        @SerializedName("zone_id") val zoneId: Long?,
        @SerializedName("vehicle_id") val vehicleId: Long?,
        @SerializedName("session_id") val sessionId: Long?,
        @SerializedName("space_id") val spaceId: Long?,
        @SerializedName("start_time") val startTime: OffsetDateTime,
        val duration: Long,
        @SerializedName("calculation_option") val calculationOption: CalculationOption
    )

    /**
     * Body of addValidation: the validation code and the calculation option.
     */
    data class ValidationQuote(
        val validation: String,
        @SerializedName("calculation_option") val calculationOption: CalculationOption
    )

    /**
     * Body of activeSessionValidation: the code, the session it applies to, and the calculation
     * option.
     */
    data class ValidationBody(
        val validation: String,
        @SerializedName("session_id") val sessionId: Long,
        @SerializedName("calculation_option") val calculationOption: CalculationOption
    )

    /**
     * The messages the server answers a quote with when it refuses one, and what the app shows.
     */
    enum class QuoteErrorType(val errorType: String, @StringRes val errorString: Int) {
        // errorType holds the server's message text as sent, so matching is by exact text.
        // errorString is the resource shown for it. A new server message needs a new constant and
        // string resource.
        INVALID_SESSION("Invalid session", R.string.error_quote_invalid_session),
        INVALID_VEHICLE("Invalid vehicle", R.string.error_quote_invalid_vehicle),
        BAD_REQUEST("Bad request", R.string.error_quote_bad_request),
        ZONE_CLOSED("Zone closed", R.string.error_quote_zone_closed),
        SESSION_NOT_FOUND("Session not found", R.string.error_quote_session_not_found),
        ZONE_NOT_VEHICLE_BASED("Zone not vehicle based", R.string.error_quote_zone_not_vehicle_based),
        VALIDATION_NOT_ENABLED("Validation not enabled", R.string.error_quote_validation_not_enabled),
        VALIDATION_CODE_REUSE("Validation code reuse", R.string.error_quote_validation_code_reuse),
        NOT_FOUND("Not found", R.string.error_quote_not_found),
        INVALID_VALIDATION_CODE("Invalid validation code", R.string.error_invalid_validation_code),
        USER_VALIDATION_CODE_REUSE("User validation code reuse", R.string.error_quote_user_validation_code_reuse),
        ARGUMENT_MISSING("Argument missing", R.string.error_quote_argument_missing),
        REQUEST_TIMED_OUT("Request timed out", R.string.error_quote_request_timed_out)
    }
}
