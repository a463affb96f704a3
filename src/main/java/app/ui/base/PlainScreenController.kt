package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import com.passportparking.mobile.asburypark.R

/**
 * A screen in its plainest form: a toolbar titled [title], with a back arrow unless it is a root
 * screen ([backButton] false).
 */
abstract class PlainScreenController(
    args: Bundle?,
    @StringRes private val title: Int,
    private val backButton: Boolean = true
) : BaseBottomSheetFragment(args) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_plain_screen, container, false)

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(title)
        if (backButton) setupToolbar(toolbar)
    }
}
