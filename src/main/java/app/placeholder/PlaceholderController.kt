package app.placeholder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R

/** Coming soon: its screen in its plainest form, a titled toolbar. */
class PlaceholderController : BaseBottomSheetFragment(null) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_plain_screen, container, false)

    override fun onViewCreated(view: View) {
        view.findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.placeholder_title)
    }
}
