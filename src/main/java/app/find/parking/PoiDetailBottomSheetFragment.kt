package app.find.parking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseFragment
import com.passportparking.mobile.asburypark.R

/** A point of interest's detail sheet, in its plainest form: a titled toolbar. */
class PoiDetailBottomSheetFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.view_plain_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Covers the list below, as the zone detail sheet does.
        view.setBackgroundResource(android.R.color.white)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.poi_detail_title)
        setupToolbar(toolbar, true)
    }
}
