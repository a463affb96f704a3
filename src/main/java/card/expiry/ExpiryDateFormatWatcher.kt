/*
 * Keeps a card expiry month in "MM/" form while typing. onTextChanged records whether the change
 * inserted nothing, and afterTextChanged then pads, appends a slash or trims. isSelfEdit skips the
 * callback caused by the watcher's own padding or trimming.
 */
package card.expiry

import android.text.Editable
import android.text.TextWatcher

/**
 * Formats the month part of an expiry date as "MM/" while typing.
 */
class ExpiryDateFormatWatcher : TextWatcher {

    private var isSelfEdit = false
    private var isDeleting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A change that inserts no characters counts as a deletion for the following
        // afterTextChanged.
        isDeleting = (count == 0)
    }

    override fun afterTextChanged(editable: Editable?) {
        if (isSelfEdit) {
            isSelfEdit = false
            return
        }
        // A backspace over "12/" leaves "12", and this removes the second digit too, leaving "1".
        if (isDeleting && editable != null && editable.length == 2) {
            isSelfEdit = true
            editable.delete(1, 2)
        } else {
            val typed = editable.toString()
            // A first digit of 2 to 9 can only be a one-digit month, so "5" becomes "05/".
            if (typed.length == 1 && !arrayOf("0", "1").contains(typed)) {
                isSelfEdit = true
                val text = "0$typed/"
                editable?.replace(0, editable.length, text, 0, text.length)
            } else if (typed.length == 2) {
                val text = "$typed/"
                editable?.replace(0, editable.length, text, 0, text.length)
            }
        }
    }
}
