/*
 * Marks a resource as loaded, failed, or still in progress.
 */
package io.parking.core.data

enum class Status {
  SUCCESS,
  ERROR,
  LOADING
}
