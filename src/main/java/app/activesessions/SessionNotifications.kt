/*
 * Schedules an expiry notification for the session that ends first, and stops the notification
 * worker when authorization fails. setupNotifications registers an observer on the repository's
 * earliest-expiring session and subscribes to authorization events, keeping both in fragment
 * fields. Each session change goes through onSessionChanged to enqueueNotification, which needs
 * settings already loaded into the view model's state.
 */
package app.activesessions

import androidx.lifecycle.Observer
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.gson.Gson
import io.parking.core.data.api.AuthorizationEventProvider
import io.parking.core.data.reObserve
import io.parking.core.data.session.Session
import io.parking.core.data.session.notifications.ActiveSessionCoroutineWorker
import io.parking.core.data.session.notifications.ActiveSessionCoroutineWorker.SessionNotificationConfiguration
import app.remoteconfig.AppSettings

fun ActiveSessionsFragment.enqueueNotification(session: Session, settings: AppSettings) {
    // Without an attached context, no work is scheduled.
    context?.let { context ->
        val workRequestBuilder = OneTimeWorkRequestBuilder<ActiveSessionCoroutineWorker>()
        // The worker receives the end time, warning threshold, zone number and session id as JSON
        // under the key "configuration", so both sides must agree on that key and on these fields.
        val configuration = SessionNotificationConfiguration(
                session.endTime, settings.sessionExpiryWarningThresholdMinutes, session.zone.number, session.id)
        workRequestBuilder.setInputData(
                Data.Builder().apply {
                    putString("configuration", Gson().toJson(configuration))
                }.build())
        // Replaces any notification work already scheduled for an earlier session
        WorkManager.getInstance(context).beginUniqueWork(
                ActiveSessionCoroutineWorker::class.java.name, ExistingWorkPolicy.REPLACE, workRequestBuilder.build())
                .enqueue()
    }
}

fun ActiveSessionsFragment.setupNotifications() {
    activeSessionObserver = Observer { session -> onSessionChanged(session) }
    sessionRepository.getSessionExpiringFirst(true).reObserve(this, activeSessionObserver)

    authorizationDisposable = authorizationEventProvider.toFlowable().subscribe { event ->
        when (event) {
            // Only UNAUTHORIZED stops the worker; all other events are ignored.
            AuthorizationEventProvider.Event.UNAUTHORIZED -> ActiveSessionCoroutineWorker.stopService(context)
            else -> Unit
        }
    }
}

/**
 * Work is enqueued only when both the session and the settings are non-null. If either is missing,
 * previously scheduled work is left as it was.
 */
private fun ActiveSessionsFragment.onSessionChanged(session: Session?) =
        viewModel.sessionState.value?.settings.let {
            session?.let { session ->
                it?.let {
                    enqueueNotification(session, it)
                }
            }
        }
