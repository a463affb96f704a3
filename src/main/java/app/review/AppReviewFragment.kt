/*
 * Bottom-sheet version of the review prompt: inflates the same layout, opens the rating prompt
 * with the market link and routes the answer through AppReviewViewModel. The user id is read from
 * the arguments on every resume, not once at creation, and screen tracking is sent at the same
 * point. After any answer the sheet closes itself with dismiss.
 */
package app.review

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.Analytics
import app.analytics.AnalyticsTracker
import app.navigation.RouterNavigator
import app.rating.RatingPrompt
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R
import javax.inject.Inject

class AppReviewFragment(args: Bundle) : BaseBottomSheetFragment(args) {

  @Inject lateinit var viewModel: AppReviewViewModel

  @Inject lateinit var routerNavigator: RouterNavigator

  override fun screenName() = REVIEW_SCREEN_TAG

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup
  ): View {

    return inflater.inflate(R.layout.view_app_review, container,false)
  }

  override fun onViewCreated(view: View) {
    super.onViewCreated( view)

    RatingPrompt.show(view.context, viewModel.getMarketUrl()) { choice -> handleChoice(this, choice) }
  }

  override fun onResume() {
    super.onResume()
    AnalyticsTracker.trackScreen(this)
    // Without the key the view model keeps whatever id it already had, possibly null, so its
    // methods do nothing.
    if (requireArguments().containsKey(USERID)) {
      viewModel.setUserId(requireArguments().getLong(USERID))
    }
  }

  companion object {

    private const val USERID = "userid"

    private const val REVIEW_SCREEN_TAG = "app_review"

    private const val REVIEW_YES = "create_session_review_yes"

    private const val REVIEW_FEEDBACK_KEY = "create_session_review_feedback"

    private const val REVIEW_NO = "create_session_review_no"

    private val REVIEW_POSITIVE = 0

    private val REVIEW_FEEDBACK = 1

    private val REVIEW_NEGATIVE = 2

    private val DISMISS = 3

    /**
     * Same mapping as the dialog version: 0 to 2 log an event and update the view model, 3 only
     * updates it, and any value ends in dismiss.
     */
    private fun handleChoice(
      fragment: AppReviewFragment,
      choice: Int
    ) {
      when (choice) {
        REVIEW_POSITIVE -> {
          Analytics.logEvent(fragment.analyticsContext(), REVIEW_YES)
          fragment.viewModel.markReviewed()
        }

        REVIEW_FEEDBACK -> {
          Analytics.logEvent(fragment.analyticsContext(), REVIEW_FEEDBACK_KEY)
          fragment.viewModel.sendFeedback()
        }

        REVIEW_NEGATIVE -> {
          Analytics.logEvent(fragment.analyticsContext(), REVIEW_NO)
          fragment.viewModel.dismiss()
        }

        DISMISS -> fragment.viewModel.dismiss()
      }
      fragment.dismiss()
    }

    /**
     * Arguments go to the constructor, and onResume reads them again.
     */
    fun newInstance(userId: Long): AppReviewFragment {
      val args = Bundle()
      args.putLong(USERID, userId)
      return AppReviewFragment(args)
    }
  }
}
