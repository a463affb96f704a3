package app.user.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import app.preferences.Preferences
import app.ui.base.BaseFragment
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoadingButton
import javax.inject.Inject

/**
 * The SMS preferences of a session: receipts and reminders by SMS, and the phone they go to.
 */
class SmsPreferencesFragment : BaseFragment() {

    @Inject lateinit var smsPreferencesLoader: SmsPreferencesLoader

    @Inject lateinit var userSettingsViewModel: UserSettingsViewModel

    @Inject lateinit var preferences: Preferences

    private val viewModel by lazy { SmsViewModel(smsPreferencesLoader, userSettingsViewModel, preferences) }

    override fun screenName() = "sms_preferences"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.view_sms_preferences, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.toolbar), true)
        viewModel.getState().observe(viewLifecycleOwner) { onState(view, it) }
        viewModel.setTimestamp(System.currentTimeMillis())
        val saveButton = view.findViewById<LoadingButton>(R.id.saveButton)
        saveButton.button?.setOnClickListener {
            val phone = view.findViewById<EditText>(R.id.phoneInput).text.toString()
            saveButton.setLoading(true)
            viewModel.saveSettings(SmsNewSettings(
                phone,
                "+$phone",
                view.findViewById<CompoundButton>(R.id.smsReceiptsSwitch).isChecked,
                view.findViewById<CompoundButton>(R.id.smsRemindersSwitch).isChecked
            ))
        }
    }

    private fun onState(view: View, state: SmsUiState) {
        when (state) {
            is SmsUiModel -> {
                view.findViewById<EditText>(R.id.phoneInput).setText(state.mobileNationalNumber)
                view.findViewById<CompoundButton>(R.id.smsReceiptsSwitch).isChecked = state.smsReceiptsEnabled
                view.findViewById<CompoundButton>(R.id.smsRemindersSwitch).isChecked = state.smsRemindersEnabled
            }
            is RestoredState -> view.findViewById<EditText>(R.id.phoneInput).setText(state.phone)
            is HideProgress -> view.findViewById<LoadingButton>(R.id.saveButton).setLoading(false)
            is NetworkError -> showError(R.string.error_network)
            is PhoneNumRequiredError -> {
                view.findViewById<LoadingButton>(R.id.saveButton).setLoading(false)
                showError(R.string.error_sms_phone_required)
            }
            is Close, is SmsEffect -> dismiss()
        }
    }

    companion object {
        private const val SESSION_ID = "sessionId"

        fun newInstance(sessionId: Long): SmsPreferencesFragment =
            SmsPreferencesFragment().apply {
                arguments = Bundle().apply { putLong(SESSION_ID, sessionId) }
            }
    }
}
