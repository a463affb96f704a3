/*
 * A bottom sheet for deleting the saved PayPal account. onViewCreated titles the toolbar and wires
 * the delete button. A click asks the view model for a delete-result LiveData. Each Resource it
 * emits drives the button's loading state, an error message, or a success that flags the shared
 * card list view model and dismisses the sheet. onResume assigns that shared view model, and the
 * success branch relies on that having happened first.
 */
package paypal.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.ui.base.BaseBottomSheetFragment
import cards.CardListSharedViewModel
import com.passportparking.mobile.asburypark.R
import app.extensions.hideKeyboard
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.ui.widgets.LoadingButton
import app.analytics.AnalyticsTracker
import javax.inject.Inject

/**
 * Edit PayPal information screen.
 *
 */
class PayPalEditFragment(args: Bundle) : BaseBottomSheetFragment(args) {

    companion object {
        /**
         * Passes an empty Bundle, since the sheet takes no arguments.
         */
        fun create(): PayPalEditFragment {
            val bundle = Bundle()
            return PayPalEditFragment(bundle)
        }
    }

    /**
     * Returned from screenName().
     */
    private val screenTag = "account_edit_paypal"

    /**
     * Activity-scoped view model shared with the card list
     * */
    private lateinit var cardListSharedViewModel: CardListSharedViewModel

    /**
     * Must be injected before a delete click reaches startDeletePayPal.
     */
    @Inject
    lateinit var viewModel: PayPalEditViewModel

    override fun onViewCreated(fragmentView: View) {
        super.onViewCreated(fragmentView)
        val toolbarTitle = fragmentView.findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle.text = activity?.getString(R.string.edit_paypal)
        val toolbar: Toolbar = fragmentView.findViewById(R.id.toolbar)
        setupToolbar(toolbar)
        bindDeleteButton(fragmentView)
    }

    override fun screenName() = screenTag

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup) : View {
        return inflater.inflate(R.layout.view_edit_paypal, container, false)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(this)
        // Pans the window instead of resizing it when the keyboard opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Reassigned on every resume. With no attached activity, this throws an Exception.
        cardListSharedViewModel = activity?.run {
            ViewModelProvider(this as FragmentActivity).get(CardListSharedViewModel::class.java)
        }   ?: throw Exception("Invalid Activity")
    }

    private fun bindDeleteButton(fragmentView: View) {
        // The listener goes on the LoadingButton's inner button. If that button is null, no
        // listener is set.
        val deleteButton: Button? = fragmentView.findViewById<LoadingButton>(R.id.deleteButton).button
        deleteButton?.setOnClickListener {
            startDeletePayPal()
        }
    }

    fun startDeletePayPal() {
        analytics.logEvent("account_edit_paypal_delete")
        // Each click calls getDeleteResult anew. The observer is tied to this fragment's
        // lifecycle, so it receives emissions only while the fragment is at least started.
        viewModel.getDeleteResult().observe(this) {
            onResourceChanged(it)
        }
    }

    private fun onResourceChanged(resource: Resource<Unit>?) {
        // A null emission is ignored.
        resource ?: return
        when (resource.status) {
            Status.SUCCESS -> {
                // Sets payPalDeleted to true on the activity-scoped view model before the sheet is
                // dismissed.
                cardListSharedViewModel.payPalDeleted.value = true
                dismiss()
            }
            Status.ERROR -> {
                // Clears the spinner so the button can be pressed again, then shows the error.
                view?.findViewById<LoadingButton>(R.id.deleteButton)?.setLoading(false)
                showError(R.string.delete_paypal_error)
            }
            Status.LOADING -> {
                view?.findViewById<LoadingButton>(R.id.deleteButton)?.setLoading(true)
                // Hiding the keyboard needs both an attached activity and a view. If either is
                // gone, the branch ends after setting the loading state.
                val currentActivity = this@PayPalEditFragment.activity ?: return
                val view = view ?: return
                view.findViewById<TextView>(R.id.paypalEditText)?.let {
                    it.hideKeyboard(currentActivity)
                }
            }
        }
    }
}
