package app.preferences

import android.content.Context
import com.passportparking.mobile.asburypark.R

/**
 * The operator's configuration of the app, stored under [NAME]; a value never stored reads as the
 * default given here or in the resources.
 */
class Preferences(private val context: Context) {

    companion object {
        const val NAME = "operator"
        const val OPERATOR_LOGIN = "operatorLogin"
        const val STARTED_TYPE = "startedType"
        const val ROUNDING_INCREMENT = "roundingIncrement"
        const val ROUNDING_TYPE = "roundingType"
        const val COUNTRY_CODE = "countryCode"
        const val DATA_TOKEN = "dataToken"
    }

    private val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** The operator login id as stored, empty without an operator login. */
    val operatorLogin: String
        get() = preferences.getString(OPERATOR_LOGIN, null) ?: ""

    val startedType: GetStartedType
        get() = GetStartedType.valueOf(preferences.getString(STARTED_TYPE, null) ?: GetStartedType.BOTH.name)

    /** The operator's ISO country code, e.g. "US". */
    val countryCode: String
        get() = preferences.getString(COUNTRY_CODE, null) ?: "US"

    fun getOperatorLoginId(): Long? = operatorLogin.toLongOrNull()

    fun getRoundingIncrement(): Float = preferences.getFloat(ROUNDING_INCREMENT, 0.01F)

    fun getRoundingType(): RoundingType =
        RoundingType.valueOf(preferences.getString(ROUNDING_TYPE, null) ?: RoundingType.NONE.name)

    /** The card vault's region, the path segment of its card requests. */
    fun dataToken(): String = preferences.getString(DATA_TOKEN, null) ?: "us"

    /** The operator's word for a parking location, e.g. "Zone". */
    fun locationPhrase(): String = context.getString(R.string.location_phrase)

    fun getDefaultStartSessionText(context: Context): String = context.getString(R.string.start_session_text)
}
