/*
 * One subdivision's code and display name, stored as JSON inside its jurisdiction row.
 */
package io.parking.core.data.jurisdiction

data class Subdivision(
  val code: String,
  val name: String
)
