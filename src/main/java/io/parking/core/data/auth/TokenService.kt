/*
 * Declares the Retrofit call that posts form fields to the token path, along with the field names,
 * grant types, scopes and reply shape used to build requests and read replies. TokenClient fills
 * the field map from these constants and reads each TokenResponseBody it gets back.
 */
package io.parking.core.data.auth

import com.google.gson.annotations.SerializedName
import io.reactivex.Flowable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface TokenService {

    /**
     * Entries from the map are form-encoded into the request body, and the JSON reply is parsed
     * into TokenResponseBody.
     */
    @[Headers("Content-Type: application/x-www-form-urlencoded", "Accept: application/json") FormUrlEncoded POST("token")]
    fun request(@FieldMap fields: @JvmSuppressWildcards Map<String, String>): Flowable<TokenResponseBody>

    /**
     * TokenClient sends these by lowercased name, which gives the same strings as the
     * SerializedName values.
     */
    enum class GrantType {
        @SerializedName( "password" ) PASSWORD,
        @SerializedName( "refresh_token" ) REFRESH_TOKEN,
        @SerializedName( "client_credentials" ) CLIENT_CREDENTIALS
    }

    object TokenRequestKeys {
        const val CLIENT_ID = "client_id"
        const val CLIENT_SECRET = "client_secret"
        const val GRANT_TYPE = "grant_type"
        const val REFRESH_TOKEN = "refresh_token"
        const val SCOPE = "scope"

        const val USERNAME = "username"
        const val PASSWORD = "password"
    }

    enum class Scope(val value: String) {
        OFFLINE_ACCESS("offline_access"),
        MOBILE_PARKING("mobile:parking");

        companion object {
            /**
             * reduceIndexed seeds the accumulator with the first value and passes indexes from 1,
             * so MOBILE_PARKING, OFFLINE_ACCESS gives "mobile:parking offline_access". A single
             * scope returns its value unchanged, and no scopes throws.
             */
            fun stringFromList(vararg scopes: Scope): String {
                return scopes
                    .map { scope -> scope.value }
                    .reduceIndexed { index, accumulator, targetObject ->
                        if (index == 0) "$accumulator $targetObject " else "$accumulator $targetObject"
                    }
            }
        }
    }

    /**
     * Each token field may be absent and defaults to null. expiresIn is copied as the lifetime, in
     * seconds, onto the access and id tokens.
     */
    data class TokenResponseBody(
        @SerializedName("access_token")
        val accessToken: String? = null,
        @SerializedName("refresh_token")
        val refreshToken: String? = null,
        @SerializedName("id_token")
        val idToken: String? = null,
        @SerializedName("token_type")
        val tokenType: String?,
        @SerializedName("expires_in")
        val expiresIn: Long?,
        val scope: Scope
    )
}
