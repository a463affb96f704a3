package app.preferences

/**
 * The sign-in ways the operator offers.
 */
enum class GetStartedType {
    BOTH, EMAIL, PHONE
}
