/*
 * Contract for pushing authorization events and reading the latest one or observing them as an
 * RxJava Flowable.
 */
package io.parking.core.data.api

import io.reactivex.Flowable

interface AuthorizationEventProvider {
  fun latestEvent(): Event?
  fun push(event: Event)
  fun toFlowable(): Flowable<Event>

  enum class Event {
    AUTHORIZATION_PENDING,
    AUTHORIZATION_COMPLETE,
    REFRESH_SUCCESSFUL,
    UNAUTHORIZED
  }
}
