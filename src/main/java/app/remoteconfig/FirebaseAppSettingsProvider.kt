/*
 * Turns values from a Firebase Remote Config instance into an AppSettings object, with fixed
 * fallbacks for empty or malformed values. Construction applies the settings and the XML defaults.
 * After that, loadSettings and fetchAsync can fetch with a three-hour minimum interval, activate,
 * and build the settings. The object returned by createSettings holds no copies: every getter
 * reads remoteConfig again on each access, so values follow whatever config is active when they
 * are read. The Rx path reports a failed fetch as an error, while the coroutine path falls back to
 * cached or default values.
 */
package app.remoteconfig

import app.config.DisclaimerConfig
import app.config.FeatureFlags
import app.config.ZoneMessage
import app.util.isNumeric
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.InAppLink
import io.reactivex.Single
import io.reactivex.SingleEmitter
import kotlinx.coroutines.tasks.asDeferred
import legend.MapLegendPin

/**
 * A wrapper for all app settings/config from remote config in the form of more easily used types
 * and structures.
 */
class FirebaseAppSettingsProvider(
    private val remoteConfig: FirebaseRemoteConfig
) : AppSettingsSource {

    /**
     * Built with no options set, so the Remote Config defaults for fetch timeout and fetch
     * interval stay in effect.
     */
    private val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()

    init {
        // Runs during construction; both calls inside return tasks that are not awaited here.
        configureRemoteConfig()
    }

    /** Apply settings and default values to the firebase remote config */
    private fun configureRemoteConfig() {
        // Set options for value updates
        remoteConfig.setConfigSettingsAsync(configSettings)

        // Setup default values
        remoteConfig.setDefaultsAsync(R.xml.config_defaults)
    }

    override fun loadSettings(fromCache: Boolean): Single<AppSettings> {
        // Single.create defers the work, so each subscription starts its own fetch or cache read
        // and ends with one success or one error.
        return Single.create { emitter ->
            emitSettings(fromCache, this, emitter)
        }
    }

    /**
     * When fromCache is false it fetches with a minimum interval of 3 * 60 * 60 = 10800 seconds,
     * so a fetch within three hours of the last one is served from cached values, and it awaits
     * activation before building settings.
     */
    override suspend fun fetchAsync(fromCache: Boolean): AppSettings {
        if (!fromCache) {
            try {
                remoteConfig.fetch(
                    3L * 60 * 60
                ).asDeferred().await()
                remoteConfig.activate().asDeferred().await()
            } catch (exception: Exception) {
                // Fall back to the cached values, or defaults
                return createSettings()
            }
        }
        // Reached when fromCache is true or after a fetch and activation that both succeeded.
        return createSettings()
    }

    companion object {
        /**
         * Lives in the companion, so the provider is passed in explicitly; with fromCache true it
         * emits at once without any network call.
         */
        private fun emitSettings(
            fromCache: Boolean,
            provider: FirebaseAppSettingsProvider,
            emitter: SingleEmitter<AppSettings>
        ) {
            if (fromCache) {
                emitter.onSuccess(provider.createSettings())
            } else {
                try {
                    // The try only catches exceptions thrown while starting the fetch; a fetch
                    // that fails later is reported through onFetchComplete instead.
                    provider.remoteConfig.fetch(
                        3L * 60 * 60
                    ).addOnCompleteListener { onFetchComplete(provider, emitter, it) }
                } catch (exception: Exception) {
                    // Try to just create the settings with what has been cached, or defaults
                    emitter.onSuccess(provider.createSettings())
                }
            }
        }

        private fun onFetchComplete(
            provider: FirebaseAppSettingsProvider,
            emitter: SingleEmitter<AppSettings>,
            task: Task<Void>
        ) {
            // Unlike fetchAsync, an unsuccessful fetch here ends the Single with an error rather
            // than falling back to cached values.
            if (task.isSuccessful) {
                // The activate task is not awaited, but since each settings getter reads
                // remoteConfig lazily, reads made after activation completes see the fetched
                // values.
                provider.remoteConfig.activate()
                emitter.onSuccess(provider.createSettings())
            } else {
                emitter.onError(Exception("Remote app settings fetch failed"))
            }
        }
    }

    private fun createSettings(): AppSettings {
        // Anonymous implementation whose getters parse on every access, so each read of a
        // JSON-backed property parses the string again with a new Gson instance.
        return object : AppSettings {
            /**
             * Fixed in code rather than read from remote config.
             */
            override val settingsVersion: Long
                get() = 203L
            override val minVersion: Long
                get() = remoteConfig.getLong("min_version")
            override val mapboxStyleUrl: String
                get() {
                    // An empty value falls back to the built-in style URL below.
                    val url = remoteConfig.getString("mapbox_style_url")
                    return if (url.isEmpty()) {
                        "mapbox://styles/example-user/example-style"
                    } else {
                        url
                    }
                }
            override val mapboxPoiJson: String
                get() {
                    return remoteConfig.getString("mapbox_poi_json")
                }
            override val locationPhrase: String
                get() = remoteConfig.getString("location_phrase")
            override val isHelpshiftContactUsEnabled: Boolean
                get() = remoteConfig.getBoolean("helpshift_contact_us_enabled")
            override val countryCode: String
                get() = remoteConfig.getString("country_code")
            override val enabledLocales: List<String>
                get() {
                    // trim only strips the ends, so "en, fr" becomes ["en", " fr"], and an empty
                    // value yields a single empty string [""].
                    val list = remoteConfig.getString("enabled_locales")
                    return list.trim()
                        .split(",")
                }
            override val commonCountries: List<String>
                get() {
                    val result = remoteConfig.getString("common_countries")
                    // Every whitespace character is removed before splitting, so " US, CA " yields
                    // ["US", "CA"]; an empty value still yields [""].
                    return result.replace("\\s".toRegex(), "")
                        .split(",")
                }
            override val allowedVehicleCountries: List<String>
                get() {
                    val result = remoteConfig.getString("allowed_vehicle_countries")
                    return result.replace("\\s".toRegex(), "")
                        .split(",")
                }
            /**
             * An empty value or any exception while parsing yields a FeatureFlags built with its
             * no-argument constructor.
             */
            override val featureFlags: FeatureFlags
                get() = remoteConfig.getString("feature_flags").let {
                    if (it.isEmpty()) {
                        FeatureFlags()
                    } else {
                        try {
                            Gson().fromJson(it, FeatureFlags::class.java)
                        } catch (e: Exception) {
                            FeatureFlags()
                        }
                    }
                }
            /**
             * Same fallback rule as featureFlags, using a DisclaimerConfig built with no
             * arguments.
             */
            override val displayDisclaimer: DisclaimerConfig
                get() = remoteConfig.getString("display_disclaimer").let {
                    if (it.isEmpty()) {
                        DisclaimerConfig()
                    } else {
                        try {
                            Gson().fromJson(
                                it,
                                DisclaimerConfig::class.java
                            )
                        } catch (e: Exception) {
                            DisclaimerConfig()
                        }
                    }
                }
            /**
             * Only JsonSyntaxException is caught here, so other Gson exceptions reach the caller,
             * unlike the other JSON-backed lists in this object.
             */
            override val mapLegendPois: List<MapLegendPin>
                get() = remoteConfig.getString("map_legend_poi_json").let { json ->
                    if (json.isEmpty()) {
                        emptyList()
                    } else {
                        try {
                            // The token subclass keeps the generic List<MapLegendPin> type at
                            // runtime, so Gson builds elements of that type.
                            Gson().fromJson(json, LegendPoiListToken().type)
                        } catch (exception: JsonSyntaxException) {
                            emptyList()
                        }
                    }
                }
            override val showMultipleWalletOffers: Boolean
                get() = remoteConfig.getBoolean("show_multiple_wallet_offers")
            override val isNearbyZonesEnabled: Boolean
                get() = remoteConfig.getBoolean("nearby_zones_enabled")
            /**
             * A zero or negative value falls back to 5 miles; for example 2 gives 2 * 5280 = 10560
             * feet and 0 gives 5 * 5280 = 26400 feet.
             */
            override val nearbyZonesDefaultRadius: Int
                // Miles to feet
                get() = remoteConfig.getLong(
                    "nearby_zones_default_radius"
                ).toInt().let { if (it <= 0) 5 else it } * 5280
            /**
             * Expects "lat,lng": "40.2, -74.0" splits into two parts that are trimmed and, if both
             * pass isNumeric, become Pair(40.2, -74.0); any other count of parts, an empty value
             * included, gives the fixed fallback coordinates.
             */
            override val parkingCityCenter: Pair<Double, Double>
                get() = remoteConfig.getString("parking_city_center")
                    .trim()
                    .split(",")
                    .let { values ->
                        if (values.size == 2 &&
                            values[0].trim().isNumeric() &&
                            values[1].trim().isNumeric()) {
                            Pair(values[0].trim().toDouble(), values[1].trim().toDouble())

                        } else {
                            // charlotte city center lat long
                            Pair(35.2271, -80.8431)
                        }
                    }
            override val isWalletCardBackgroundImageHidden: Boolean
                get() = remoteConfig.getBoolean("is_wallet_card_background_image_hidden")
            override val isSearchByAddressEnabled: Boolean
                get() = remoteConfig.getBoolean("is_search_by_address_enabled")
            override val sessionExpiryWarningThresholdMinutes: Long
                get() = remoteConfig.getLong("session_expiry_warning_threshold_minutes")
            /**
             * An empty value or any parse exception gives an empty list; the JSON-backed lists
             * that follow use the same rule.
             */
            override val sessionScreenMessages: List<ZoneMessage>
                get() = remoteConfig.getString("session_screen_messages_json").let { json ->
                    if (json.isEmpty()) {
                        emptyList()
                    } else {
                        try {
                            Gson().fromJson(json, SessionMessageListToken().type)
                        } catch (e: Exception) {
                            emptyList()
                        }
                    }
                }
            override val hideShortcutSourceList: List<String>
                get() = remoteConfig.getString("hide_shortcut_source_list").let { json ->
                    if (json.isEmpty()) {
                        emptyList()
                    } else {
                        try {
                            Gson().fromJson(json, ShortcutSourceListToken().type)
                        } catch (e: Exception) {
                            emptyList()
                        }
                    }
                }
            override val inAppLinks: List<InAppLink>
                get() = remoteConfig.getString("in_app_links_json").let { json ->
                    if (json.isEmpty()) {
                        emptyList()
                    } else {
                        try {
                            Gson().fromJson(json, InAppLinkListToken().type)
                        } catch (e: Exception) {
                            emptyList()
                        }
                    }
                }
            override val isFindParkingEnabled: Boolean
                get() = remoteConfig.getBoolean("find_parking_enabled")
            override val findParkingDefaultRadius: Double
                get() = remoteConfig.getDouble("find_parking_default_radius")
            override val isAppReviewsEnabled: Boolean
                get() = remoteConfig.getBoolean("app_reviews_enabled")
            /**
             * Expects comma-separated numbers with no spaces: "300,301" gives [300, 301], while
             * with "300, 301" toLong throws on " 301" and the whole list becomes empty.
             */
            override val forceUpgradeVersions: List<Long>
                get() = remoteConfig.getString("force_upgrade").let { json ->
                    if (json.isEmpty()) {
                        emptyList()
                    } else {
                        try {
                            json.trim().split(",").map { it.toLong() }
                        } catch (e: Exception) {
                            emptyList()
                        }
                    }
                }
            override val isQuickParkEnabled: Boolean
                get() = remoteConfig.getBoolean("quick_park_enabled")
            /**
             * The parts are not filtered, so an empty value yields [""] rather than an empty list.
             */
            override val quickParkDisabledZoneIds: List<String>
                get() = remoteConfig.getString("quick_park_disabled_zone_ids")
                    .trim()
                    .split(",")
            override val isZoneDetailStatusEnabled: Boolean
                get() = remoteConfig.getBoolean("zone_detail_status_enabled")
            override val isAppUsingV3LorlaVo: Boolean
                get() = remoteConfig.getBoolean("is_app_using_v3_lorlavo")
            override val prePayParkingZoneMessages: List<ZoneMessage>
                get() = remoteConfig.getString("pre_pay_parking_zone_messages_json").let { json ->
                    if (json.isEmpty()) {
                        emptyList()
                    } else {
                        try {
                            Gson().fromJson(json, PrePayZoneMessageListToken().type)
                        } catch (e: Exception) {
                            emptyList()
                        }
                    }
                }
            override val isInAppLinksEnabled: Boolean
                get() = remoteConfig.getBoolean("in_app_links_enabled")
            override val startSessionText: String?
                get() = remoteConfig.getString("start_session_text")
            override val paymentAvailable: Boolean
                get() = remoteConfig.getBoolean("payment_available")
            override val name: String
                get() = remoteConfig.getString("name")
        }
    }

}
