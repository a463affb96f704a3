/*
 * Converts between this package's SearchAddress and the core binding's SearchAddress. Going to the
 * core type passes every field unchanged, while coming back turns empty strings into null, so a
 * street of "" returns as null.
 */
package search.result

import com.mapbox.search.internal.bindgen.SearchAddress as CoreSearchAddress

/**
 * Arguments are positional, so their order must match the CoreSearchAddress constructor's parameter
 * order.
 */
fun SearchAddress.toCoreAddress(): CoreSearchAddress {
    return CoreSearchAddress(
        houseNumber,
        street,
        neighborhood,
        locality,
        postcode,
        place,
        district,
        region,
        country
    )
}

fun CoreSearchAddress.toPlatformAddress(): SearchAddress {
    return SearchAddress(
        houseNumber = houseNumber.nullIfEmpty(),
        street = street.nullIfEmpty(),
        neighborhood = neighborhood.nullIfEmpty(),
        locality = locality.nullIfEmpty(),
        postcode = postcode.nullIfEmpty(),
        place = place.nullIfEmpty(),
        district = district.nullIfEmpty(),
        region = region.nullIfEmpty(),
        country = country.nullIfEmpty()
    )
}

/**
 * Null and "" both give null, and every other string is returned unchanged, including a blank " ".
 */
fun String?.nullIfEmpty(): String? {
    return takeIf { !it.isNullOrEmpty() }
}
