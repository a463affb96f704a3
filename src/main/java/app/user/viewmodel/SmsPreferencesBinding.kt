package app.user.viewmodel

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoadingButton

/**
 * Binds the SMS preferences [view] (view_sms_preferences) to [viewModel] for [owner]: loads the
 * settings, shows them and saves them; [close] closes the screen and [showError] shows a message.
 * Both the AndroidX and the Conductor screen use it.
 */
internal fun bindSmsPreferences(
    view: View,
    viewModel: SmsViewModel,
    owner: LifecycleOwner,
    close: () -> Unit,
    showError: (Int) -> Unit
) {
    val phoneInput = view.findViewById<EditText>(R.id.phoneInput)
    val receipts = view.findViewById<CompoundButton>(R.id.smsReceiptsSwitch)
    val reminders = view.findViewById<CompoundButton>(R.id.smsRemindersSwitch)
    val saveButton = view.findViewById<LoadingButton>(R.id.saveButton)
    viewModel.getState().observe(owner) { state ->
        when (state) {
            is SmsUiModel -> {
                phoneInput.setText(state.mobileNationalNumber)
                receipts.isChecked = state.smsReceiptsEnabled
                reminders.isChecked = state.smsRemindersEnabled
            }
            is RestoredState -> phoneInput.setText(state.phone)
            is HideProgress -> saveButton.setLoading(false)
            is NetworkError -> showError(R.string.error_network)
            is PhoneNumRequiredError -> {
                saveButton.setLoading(false)
                showError(R.string.error_sms_phone_required)
            }
            is Close, is SmsEffect -> close()
        }
    }
    viewModel.setTimestamp(System.currentTimeMillis())
    saveButton.button?.setOnClickListener {
        val phone = phoneInput.text.toString()
        saveButton.setLoading(true)
        viewModel.saveSettings(SmsNewSettings(phone, "+$phone", receipts.isChecked, reminders.isChecked))
    }
}
