/*
 * Shows the rating prompt as a fragment, passes the chosen answer to AppReviewViewModel and then
 * removes itself. newInstance stores the user id in the arguments, onCreate hands it to the view
 * model, and onViewCreated opens the prompt with the market link. Each answer may log an analytics
 * event and update the view model's stored review state before removal. The view model's methods
 * return early when no user id was set.
 */
package app.review

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.util.Analytics
import app.navigation.RouterNavigator
import app.rating.RatingPrompt
import app.ui.base.BaseFragment
import com.passportparking.mobile.asburypark.R
import javax.inject.Inject

class AppReviewDialogFragment : BaseFragment() {
  @Inject lateinit var viewModel: AppReviewViewModel

  @Inject lateinit var routerNavigator: RouterNavigator

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // With no arguments the view model keeps a null user id, so every later choice leaves
    // preferences untouched.
    val args = arguments
    if (args != null) {
        // getLong gives 0 when the key is absent, so a bundle without it still sets user id 0.
        val userId = args.getLong(KEY_USER_ID)
        viewModel.setUserId(userId)
    }
  }

  override fun screenName(): String? = REVIEW_SCREEN_TAG

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.view_app_review, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The callback receives an int matched against the REVIEW_ and DISMISS constants below.
    RatingPrompt.show(view.context, viewModel.getMarketUrl()) { choice -> handleChoice(this, choice) }
  }

  private fun dismissFragmentDialog() {
    val fm: FragmentManager? = activity?.supportFragmentManager
    // Removal depends on the fragment having been added under the APP_REVIEW_DIALOG_FRAGMENT tag;
    // otherwise the lookup yields null and nothing is removed.
    val appReviewFragment = activity?.supportFragmentManager?.findFragmentByTag(APP_REVIEW_DIALOG_FRAGMENT)
    if (fm != null && appReviewFragment != null) {
        val transaction: FragmentTransaction = fm.beginTransaction()
        transaction.remove(appReviewFragment)
        // commit schedules the removal on the main thread rather than running it right away.
        transaction.commit()
    }
  }

  companion object {

    private const val KEY_USER_ID = "KEY_USER_ID"

    private const val APP_REVIEW_DIALOG_FRAGMENT = "APP_REVIEW_DIALOG_FRAGMENT"

    private const val REVIEW_SCREEN_TAG = "app_review"

    private const val REVIEW_YES = "create_session_review_yes"

    private const val REVIEW_FEEDBACK_KEY = "create_session_review_feedback"

    private const val REVIEW_NO = "create_session_review_no"

    private const val REVIEW_POSITIVE = 0

    private const val REVIEW_FEEDBACK = 1

    private const val REVIEW_NEGATIVE = 2

    private const val DISMISS = 3

    /**
     * Choices 0 to 2 log an analytics event first; 3 only updates the view model, and any other
     * value skips both but still removes the fragment.
     */
    private fun handleChoice(
      fragment: AppReviewDialogFragment,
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

      fragment.dismissFragmentDialog()
    }

    /**
     * Puts the id in the arguments so it is read again in onCreate after the fragment is
     * recreated.
     */
    fun newInstance(userId: Long): AppReviewDialogFragment {
      val args = Bundle()
      args.putLong(KEY_USER_ID, userId)
      val fragment = AppReviewDialogFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
