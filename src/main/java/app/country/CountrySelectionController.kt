package app.country

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseBottomSheetFragment
import com.bluelinelabs.conductor.Controller
import com.passportparking.mobile.asburypark.R

/** Country: its screen in its plainest form, a titled toolbar. */
class CountrySelectionController(args: Bundle?) : BaseBottomSheetFragment(args) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_plain_screen, container, false)

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.country_selection_title)
        setupToolbar(toolbar)
    }

    companion object {
        fun newInstance(currentCountryIso: String, target: Controller): CountrySelectionController =
            CountrySelectionController(Bundle().apply {
                putString("currentCountryIso", currentCountryIso)
            }).apply {
                targetController = target
            }
    }
}
