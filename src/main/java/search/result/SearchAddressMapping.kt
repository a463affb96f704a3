package search.result

import com.mapbox.search.internal.bindgen.SearchAddress

/**
 * Arguments are positional, so their order must match the SearchAddress constructor's parameter
 * order.
 */
fun SearchAddress2.toCoreAddress(): SearchAddress {
    return SearchAddress(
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

/**
 * Empty strings become null, so format() and equals treat an empty part the same as a missing one.
 */
fun SearchAddress.toPlatformAddress(): SearchAddress2 {
    return SearchAddress2(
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

fun String?.nullIfEmpty(): String? {
    return takeIf { !it.isNullOrEmpty() }
}
