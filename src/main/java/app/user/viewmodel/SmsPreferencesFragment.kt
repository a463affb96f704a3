/*
 * Hosts the same SMS preferences layout and binding as ReceiptController, as an AndroidX fragment.
 * It builds an SmsViewModel from the injected dependencies and passes the view to
 * bindSmsPreferences, with dismiss and showError as the close and message callbacks.
 */
package app.user.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.preferences.Preferences
import app.ui.base.BaseFragment
import com.passportparking.mobile.asburypark.R
import javax.inject.Inject

/**
 * The SMS preferences of a session, over the active sessions: receipts and reminders by SMS, and
 * the phone they go to.
 */
class SmsPreferencesFragment : BaseFragment() {

    @Inject lateinit var smsPreferencesLoader: SmsPreferencesLoader

    @Inject lateinit var userSettingsViewModel: UserSettingsViewModel

    @Inject lateinit var preferences: Preferences

    override fun screenName() = "sms_preferences"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.view_sms_preferences, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base class's setup runs before the toolbar is configured.
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.toolbar), true)
        val viewModel = SmsViewModel(smsPreferencesLoader, userSettingsViewModel, preferences)
        // viewLifecycleOwner removes the observers when the view is destroyed, so a view recreated
        // while the fragment lives doesn't gain a second set.
        bindSmsPreferences(view, viewModel, viewLifecycleOwner, ::dismiss, ::showError)
    }

    companion object {
        fun newInstance(sessionId: Long): SmsPreferencesFragment =
            SmsPreferencesFragment().apply {
                // The session id goes into the fragment's arguments but isn't read in this class.
                arguments = Bundle().apply { putLong("sessionId", sessionId) }
            }
    }
}
