package app.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R

/** FAQ: its screen in its plainest form, a titled toolbar. */
class FaqController : BaseBottomSheetFragment(null) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_plain_screen, container, false)

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.faq_title)
        setupToolbar(toolbar)
    }
}
