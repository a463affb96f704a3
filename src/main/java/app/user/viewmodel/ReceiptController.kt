/*
 * Hosts the SMS preferences layout in a bottom sheet. It builds an SmsViewModel from the three
 * injected dependencies and hands the view to bindSmsPreferences with this controller as lifecycle
 * owner, dismiss as close and showError for messages. The sessionId argument is stored but not
 * read here.
 */
package app.user.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.preferences.Preferences
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R
import javax.inject.Inject

/**
 * The SMS preferences of a session, after its checkout or from its details: receipts and
 * reminders by SMS, and the phone they go to.
 */
class ReceiptController(args: Bundle?) : BaseBottomSheetFragment(args) {

    @Inject lateinit var smsPreferencesLoader: SmsPreferencesLoader

    @Inject lateinit var userSettingsViewModel: UserSettingsViewModel

    @Inject lateinit var preferences: Preferences

    override fun screenName() = "sms_preferences"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_sms_preferences, container, false)

    override fun onViewCreated(view: View) {
        setupToolbar(view.findViewById(R.id.toolbar), true)
        // Constructed directly rather than through a ViewModelProvider, so a new one is made on
        // each view creation.
        val viewModel = SmsViewModel(smsPreferencesLoader, userSettingsViewModel, preferences)
        // Observers are tied to this controller's lifecycle.
        bindSmsPreferences(view, viewModel, this, ::dismiss, ::showError)
    }

    companion object {
        fun newInstance(sessionId: Long): ReceiptController =
            ReceiptController(Bundle().apply {
                putLong("sessionId", sessionId)
            })
    }
}
