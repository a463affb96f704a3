/*
 * Decides whether to ask the user for an app review and publishes the answer through result. The
 * constructor subscribes one MediatorLiveData to four sources: the user, the sessions, review
 * requests and remote settings. User and settings updates only store state, and a failed load
 * emits DoNotReview. Each requestReview raises a stored session counter and evaluates it against
 * the time of the last prompt, emitting YesReview or DoNotReview. Sources are observed only while
 * result itself has an active observer, so nothing is evaluated until something observes it.
 */
package app.review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.remoteconfig.AppSettings
import app.remoteconfig.SettingsRepository
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.user.User
import io.parking.core.data.user.UserRepository
import org.threeten.bp.OffsetDateTime

class AppReviewEligibilityViewModel(
    private val appReviewPreferences: AppReviewPreferences,
    sessionRepository: SessionRepository,
    userRepository: UserRepository,
    private val appSettingsRepo: SettingsRepository) {

    private val userLiveData: LiveData<Resource<User>>
    private val sessionsLiveData: LiveData<Resource<List<Session>>>
    private val reviewRequest = MutableLiveData<Boolean>()

    /**
     * Set only by a successful user load with a non-null id; until then evaluate returns without
     * emitting.
     */
    private var userId: Long? = null
    private var sessions: List<Session>? = null
    private var reviewRequested: Boolean? = null
    /**
     * Stays null until settings load successfully, which shouldAskForReview treats as reviews
     * disabled.
     */
    private var canReview: Boolean? = null

    private val reviewResult: MediatorLiveData<ReviewResult> = MediatorLiveData()

    val result: LiveData<ReviewResult> = reviewResult

    /**
     * Both fields must be assigned before observeSources, because addSource reads them.
     */
    init {
        userLiveData = userRepository.load()
        sessionsLiveData = sessionRepository.getAll()

        observeSources()
    }

    private fun observeSources() {
        reviewResult.addSource(userLiveData, ::onUserLoaded)
        reviewResult.addSource(sessionsLiveData, ::onSessionsLoaded)
        reviewResult.addSource(reviewRequest, ::onReviewRequested)
        reviewResult.addSource(appSettingsRepo.observeAppSettings(true), ::onSettingsLoaded)
    }

    private fun onUserLoaded(user: Resource<User>) {
        handleUser(user)
    }

    private fun onSessionsLoaded(sessions: Resource<List<Session>>) {
        handleSessions(sessions)
    }

    private fun onReviewRequested(requested: Boolean?) {
        reviewRequested = requested

        // The counter is raised and saved even when evaluate then returns early for a missing
        // user.
        val sessionCount = appReviewPreferences.getSessionCount() + 1
        appReviewPreferences.setSessionCount(sessionCount)

        evaluate(appReviewPreferences.getSessionCount(), appReviewPreferences.getLastInstantAsked())
    }

    private fun onSettingsLoaded(settingsResource: Resource<AppSettings>) {
        if (settingsResource.status == Status.SUCCESS) {
            canReview = settingsResource.data?.isAppReviewsEnabled
        }
    }

    private fun evaluate(sessionCount: Int, lastInstantAsked: Long) {

        if (userId == null) return

        if (shouldAskForReview(sessionCount, lastInstantAsked)) {
            // Stores the prompt time in epoch seconds, which later becomes the basis of
            // minutesAgoAsked.
            reviewResult.value = YesReview(userId!!)
            appReviewPreferences.setLastInstantAsked(OffsetDateTime.now().toEpochSecond())
        } else {
            reviewResult.value = DoNotReview
        }
    }

    private fun emitDoNotReview() {
        reviewResult.value = DoNotReview
    }

    private fun shouldAskForReview(sessionCount: Int, lastInstantAsked: Long): Boolean {
        var shouldAsk = false

        // Disabled or unloaded settings give false before the session counter is touched.
        if (canReview != true) return shouldAsk

        // When no prompt was ever stored, lastInstantAsked is 0, so this is the whole epoch in
        // minutes and passes any time check.
        val minutesAgoAsked = (OffsetDateTime.now().toEpochSecond() - lastInstantAsked) / 60

        // Resets the counter without asking: with count 9 and at least 172800 minutes (120 days)
        // since the last prompt, the counter becomes 1 and this call still returns false, since 9
        // is not 5.
        if (isEligibleForReview(minutesAgoAsked, sessionCount, REQUIRED_SESSION_COUNT)) {
            appReviewPreferences.setSessionCount(1)
        }

        // Asks only when the count is exactly 5: stored count 4, requestReview raises it to 5 and,
        // never asked before, YesReview is emitted; the next request gives 6 and DoNotReview.
        if (isDueForFirstReview(sessionCount, REQUIRED_SESSION_COUNT, minutesAgoAsked)) {
            shouldAsk = true
        }

        return shouldAsk
    }

    private fun handleSessions(sessions: Resource<List<Session>>) {
        when (sessions.status) {
            // Loading and other statuses are ignored; only an error emits a result.
            Status.ERROR -> emitDoNotReview()
            Status.SUCCESS -> this.sessions = sessions.data
            else -> {
            }
        }
    }

    private fun handleUser(user: Resource<User>) {
        when (user.status) {
            Status.ERROR -> emitDoNotReview()
            Status.SUCCESS -> {
                val localUser = user.data
                val localUserId = localUser?.id
                // A successful response with no user or no id still counts as a refusal to ask.
                if (localUserId != null) {
                    userId = localUserId
                } else {
                    emitDoNotReview()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Each call is one counted session and one evaluation, including repeated calls.
     */
    fun requestReview() {
        reviewRequest.value = true
    }

    companion object {
        private const val REQUIRED_SESSION_COUNT = 5

        /**
         * Both marks are in minutes, since they are compared with minutesAgoAsked.
         */
        private const val MIN_AGO_FIRST_TIME_MARK = 172800L

        private const val MIN_AGO_SECOND_TIME_MARK = 172800L

        private fun isDueForFirstReview(
            sessions: Int,
            requiredCountForReview: Int,
            minutesAgoAsked: Long
        ): Boolean =
            sessions == requiredCountForReview && minutesAgoAsked >= MIN_AGO_FIRST_TIME_MARK

        private fun isEligibleForReview(
            minutesAgoAsked: Long,
            sessions: Int,
            requiredCountForReview: Int
        ): Boolean =
            minutesAgoAsked >= MIN_AGO_SECOND_TIME_MARK && sessions > requiredCountForReview
    }
}
