package io.parking.core.data.api

import mf.h_2

/**
 * Gives both the latest event and a stream of events.
 */
interface AuthorizationEventProvider {
  fun latestEvent(): Event?
  fun push(event: Event)
  fun toFlowable(): h_2<Event>

  enum class Event {
    AUTHORIZATION_PENDING,
    AUTHORIZATION_COMPLETE,
    REFRESH_SUCCESSFUL,
    UNAUTHORIZED
  }
}
