/*
 * Holds the parts of a postal address and builds one display string from them. format asks
 * componentsFor for an ordered list of components for the chosen style, reads each one through
 * valueFor, drops null and empty values and joins what is left. When the list starts with the
 * house number, that number is joined to the next part with a space rather than a comma.
 * FormatStyle and FormatComponent are closed sets checked at run time: FormatStyle's init rejects
 * any other subclass, and FormatComponent has a private constructor with fixed instances.
 * Equality, hashing and toString are written out by hand over all nine fields.
 */
package search.result

import android.os.Parcelable
import java.util.Locale
import kotlinx.parcelize.Parcelize
import search.result.SearchAddress.FormatComponent.Companion.COUNTRY
import search.result.SearchAddress.FormatComponent.Companion.DISTRICT
import search.result.SearchAddress.FormatComponent.Companion.HOUSE_NUMBER
import search.result.SearchAddress.FormatComponent.Companion.LOCALITY
import search.result.SearchAddress.FormatComponent.Companion.NEIGHBORHOOD
import search.result.SearchAddress.FormatComponent.Companion.PLACE
import search.result.SearchAddress.FormatComponent.Companion.POSTCODE
import search.result.SearchAddress.FormatComponent.Companion.REGION
import search.result.SearchAddress.FormatComponent.Companion.STREET

/**
 * Parcelize generates the parcel code from the nine constructor properties, so a new field added
 * here is parcelled as well.
 */
@Parcelize
class SearchAddress(
    val houseNumber: String? = null,
    val street: String? = null,
    val neighborhood: String? = null,
    val locality: String? = null,
    val postcode: String? = null,
    val place: String? = null,
    val district: String? = null,
    val region: String? = null,
    val country: String? = null,
) : Parcelable {

    /**
     * Returns null when every selected component is null or empty. Example: MediumStyle with
     * houseNumber "12", street "Main St", place "Springfield", region "IL" and country "USA"
     * selects house number, street, place and region, and gives "12 Main St, Springfield, IL".
     */
    @Suppress("ComplexMethod")
    fun format(style: FormatStyle = FormatStyle.MediumStyle): String? {
        val components = componentsFor(style)

        val formattedComponents: List<String> = components
            .map {
                valueFor(it)
            }
            .filterNotNull()
            .filter {
                it.isNotEmpty()
            }

        // Return null if all the required components are empty or null
        if (formattedComponents.isEmpty()) {
            return null
        }

        // The separator depends on the style's first component, not on the first value found.
        // ShortStyle with "12" and "Main St" gives "12 Main St", while a CustomStyle that starts
        // with STREET joins every part with commas.
        return when (components.first()) {
            HOUSE_NUMBER -> {
                // Handle special case when the value represents only a house number
                if (formattedComponents.size == 1) {
                    formattedComponents.first()
                } else {
                    formattedComponents.first() + " " + formattedComponents.drop(1).joinToString(", ")
                }
            }
            else -> {
                formattedComponents.joinToString(", ")
            }
        }
    }

    /**
     * The four singleton styles are matched by identity and CustomStyle by type, and its list is
     * used as given, in its order. An empty custom list makes format return null before
     * components.first() is reached.
     */
    private fun componentsFor(style: FormatStyle) = when {
        style === FormatStyle.ShortStyle -> {
            listOf(
                HOUSE_NUMBER,
                STREET
            )
        }
        style === FormatStyle.MediumStyle -> {
            // US addresses also show the region
            if (isUnitedStates(country)) {
                listOf(
                    HOUSE_NUMBER,
                    STREET,
                    PLACE,
                    REGION
                )
            } else {
                listOf(
                    HOUSE_NUMBER,
                    STREET,
                    PLACE
                )
            }
        }
        style === FormatStyle.LongStyle -> {
            listOf(
                HOUSE_NUMBER,
                STREET,
                NEIGHBORHOOD,
                LOCALITY,
                PLACE,
                DISTRICT,
                REGION,
                COUNTRY
            )
        }
        style === FormatStyle.FullStyle -> {
            listOf(
                HOUSE_NUMBER,
                STREET,
                NEIGHBORHOOD,
                LOCALITY,
                PLACE,
                DISTRICT,
                REGION,
                COUNTRY,
                POSTCODE
            )
        }
        style is FormatStyle.CustomStyle -> {
            style.components
        }
        else -> {
            val styleClass = style.javaClass
            // Anonymous classes have an empty simple name, so their full binary name is used in
            // the message instead.
            val className = if (styleClass.isAnonymousClass) styleClass.name else styleClass.simpleName
            error("Unknown FormatStyle subclass: $className.")
        }
    }

    /**
     * Lowercases with the default locale and matches only the two exact values. "USA" or "United
     * States of America" match, but "United States" or "US" do not.
     */
    private fun isUnitedStates(country: String?): Boolean {
        return if (country != null) {
            val unitedStatesSearchValues = listOf(
                "united states of america",
                "usa"
            )
            unitedStatesSearchValues.contains(country.lowercase(Locale.getDefault()))
        } else {
            false
        }
    }

    /**
     * The when branches use FormatComponent.equals, which compares rawName. A component outside
     * the nine known values makes this throw IllegalStateException.
     */
    private fun valueFor(component: FormatComponent): String? {
        return when (component) {
            HOUSE_NUMBER -> houseNumber
            STREET -> street
            NEIGHBORHOOD -> neighborhood
            LOCALITY -> locality
            POSTCODE -> postcode
            PLACE -> place
            DISTRICT -> district
            REGION -> region
            COUNTRY -> country
            else -> error("Can't find SearchAddress property for $component.")
        }
    }

    /**
     * Compares all nine nullable strings field by field. This must stay in step with hashCode, so
     * that equal addresses hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SearchAddress

        if (houseNumber != other.houseNumber) return false
        if (street != other.street) return false
        if (neighborhood != other.neighborhood) return false
        if (locality != other.locality) return false
        if (postcode != other.postcode) return false
        if (place != other.place) return false
        if (district != other.district) return false
        if (region != other.region) return false
        if (country != other.country) return false

        return true
    }

    /**
     * Combines the field hashes with the usual multiplier of 31, and a null field adds 0. An
     * address with every field null therefore hashes to 0.
     */
    override fun hashCode(): Int {
        var result = houseNumber?.hashCode() ?: 0
        result = 31 * result + (street?.hashCode() ?: 0)
        result = 31 * result + (neighborhood?.hashCode() ?: 0)
        result = 31 * result + (locality?.hashCode() ?: 0)
        result = 31 * result + (postcode?.hashCode() ?: 0)
        result = 31 * result + (place?.hashCode() ?: 0)
        result = 31 * result + (district?.hashCode() ?: 0)
        result = 31 * result + (region?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SearchAddress(houseNumber=$houseNumber, street=$street, neighborhood=$neighborhood, " +
            "locality=$locality, postcode=$postcode, place=$place, district=$district, region=$region, " +
            "country=$country)"
    }

    /**
     * Any other subclass, including an anonymous one, fails the require in init, which throws
     * IllegalArgumentException when it is constructed. Because the first four styles are objects,
     * componentsFor can compare them with ===.
     */
    abstract class FormatStyle {

        init {
            // Only the styles declared below are supported
            require(
                this is ShortStyle || this is MediumStyle || this is LongStyle ||
                    this is FullStyle || this is CustomStyle
            ) {
                val styleClass = javaClass
                val className = if (styleClass.isAnonymousClass) styleClass.name else styleClass.simpleName
                "FormatStyle allows only the following subclasses: " +
                    "[FormatStyle.Short | FormatStyle.Medium | FormatStyle.Long | FormatStyle.Full | FormatStyle.Custom], " +
                    "but $className was found."
            }
        }

        object ShortStyle : FormatStyle()

        object MediumStyle : FormatStyle()

        object LongStyle : FormatStyle()

        object FullStyle : FormatStyle()

        /**
         * Equal when the component lists are equal. Order counts, because format emits values in
         * list order.
         */
        class CustomStyle(val components: List<FormatComponent>) : FormatStyle() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as CustomStyle

                return components == other.components
            }

            override fun hashCode(): Int {
                return components.hashCode()
            }

            override fun toString(): String {
                return "Custom(components=$components)"
            }
        }
    }

    /**
     * The private constructor means only the nine companion instances exist. Equality and hashing
     * go by rawName.
     */
    @Suppress("ConstructorParameterNaming")
    class FormatComponent private constructor(private val rawName: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FormatComponent

            if (rawName != other.rawName) return false

            return true
        }

        override fun hashCode(): Int {
            return rawName.hashCode()
        }

        override fun toString(): String {
            return "FormatComponent(rawName='$rawName')"
        }

        companion object {

            /**
             * JvmField exposes each component as a static field, so Java callers reach it without
             * the Companion accessor.
             */
            @JvmField
            val HOUSE_NUMBER = FormatComponent("house_number")

            @JvmField
            val STREET = FormatComponent("street")

            @JvmField
            val NEIGHBORHOOD = FormatComponent("neighborhood")

            @JvmField
            val LOCALITY = FormatComponent("locality")

            @JvmField
            val POSTCODE = FormatComponent("postcode")

            @JvmField
            val PLACE = FormatComponent("place")

            @JvmField
            val DISTRICT = FormatComponent("district")

            @JvmField
            val REGION = FormatComponent("region")

            @JvmField
            val COUNTRY = FormatComponent("country")
        }
    }
}
