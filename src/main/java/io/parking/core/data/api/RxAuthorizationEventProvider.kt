package io.parking.core.data.api

import mf.h_2
import mg.a_2
import timber.log.Timber

class RxAuthorizationEventProvider : AuthorizationEventProvider {

	private val subject = a_2.Q<Event>()

	private var lastEvent: Event? = null

	override fun latestEvent(): Event? {
		return lastEvent
	}

	/**
	 * Set before subject.d, so latestEvent() already returns this event while it runs.
	 */
	override fun push(event: Event) {
		lastEvent = event
		subject.d(event)
	}

	override fun toFlowable(): h_2<Event> {
		return subject.M(mf.a_2.LATEST).r { Timber.d("Here $it") }
	}
}
