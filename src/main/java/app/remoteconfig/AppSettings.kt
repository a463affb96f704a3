/*
 * Declares the app's remote settings as read-only properties: an implementation supplies every
 * value, and callers only read them. Most are flags, strings, numbers and lists. A few nested
 * config types group related values: feature flags, the disclaimer, zone messages, map legend pins
 * and in-app links. Units are given only where the comments state them.
 */
package app.remoteconfig

import app.config.DisclaimerConfig
import app.config.FeatureFlags
import app.config.ZoneMessage
import io.parking.core.data.InAppLink
import legend.MapLegendPin

/**
 * The app's remote settings; [FirebaseAppSettingsProvider] reads each from remote config.
 */
interface AppSettings {
    val settingsVersion: Long
    val minVersion: Long
    val mapboxStyleUrl: String
    val mapboxPoiJson: String
    val locationPhrase: String
    val isHelpshiftContactUsEnabled: Boolean
    val countryCode: String
    val enabledLocales: List<String>
    val commonCountries: List<String>
    val allowedVehicleCountries: List<String>
    val featureFlags: FeatureFlags
    val displayDisclaimer: DisclaimerConfig
    val mapLegendPois: List<MapLegendPin>
    val showMultipleWalletOffers: Boolean
    val isNearbyZonesEnabled: Boolean
    /** In feet. */
    val nearbyZonesDefaultRadius: Int
    /** Latitude and longitude. */
    val parkingCityCenter: Pair<Double, Double>
    val isWalletCardBackgroundImageHidden: Boolean
    val isSearchByAddressEnabled: Boolean
    val sessionExpiryWarningThresholdMinutes: Long
    /**
     * Uses the same message type as prePayParkingZoneMessages, but is a separate list.
     */
    val sessionScreenMessages: List<ZoneMessage>
    val hideShortcutSourceList: List<String>
    val inAppLinks: List<InAppLink>
    val isFindParkingEnabled: Boolean
    /** In miles. */
    val findParkingDefaultRadius: Double
    val isAppReviewsEnabled: Boolean
    /**
     * Versions here are Longs, the same type as minVersion.
     */
    val forceUpgradeVersions: List<Long>
    val isQuickParkEnabled: Boolean
    val quickParkDisabledZoneIds: List<String>
    val isZoneDetailStatusEnabled: Boolean
    val isAppUsingV3LorlaVo: Boolean
    val prePayParkingZoneMessages: List<ZoneMessage>
    val isInAppLinksEnabled: Boolean
    /** The start-session wording that overrides the app's own; empty for none. */
    val startSessionText: String?
    val paymentAvailable: Boolean
    val name: String
}
