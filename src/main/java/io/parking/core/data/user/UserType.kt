package io.parking.core.data.user

/**
 * How the user signed up: by a code sent to a phone or to an email.
 */
enum class UserType {
  PHONE,
  EMAIL
}
