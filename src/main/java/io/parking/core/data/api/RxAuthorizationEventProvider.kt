/*
 * Keeps the latest authorization event and broadcasts each pushed event through a PublishSubject
 * exposed as a Flowable.
 */
package io.parking.core.data.api

import io.parking.core.data.api.AuthorizationEventProvider.Event
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

class RxAuthorizationEventProvider : AuthorizationEventProvider {

	private val subject = PublishSubject.create<Event>()

	private var lastEvent: Event? = null

	override fun latestEvent(): Event? {
		return lastEvent
	}

	/**
	 * Set before subject.onNext, so latestEvent() already returns this event while it runs.
	 */
	override fun push(event: Event) {
		lastEvent = event
		subject.onNext(event)
	}

	override fun toFlowable(): Flowable<Event> {
		// LATEST backpressure keeps only the newest undelivered event for slow subscribers, and
		// subscribers see only events pushed after they subscribe.
		return subject.toFlowable(BackpressureStrategy.LATEST).doOnNext { Timber.d("Here $it") }
	}
}
