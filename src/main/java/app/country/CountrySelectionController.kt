/*
 * Creates the country screen with the current country's ISO code in its arguments.
 */
package app.country

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.bluelinelabs.conductor.Controller
import com.passportparking.mobile.asburypark.R

/** Country: its screen in its plainest form, a titled toolbar. */
class CountrySelectionController(args: Bundle?) : PlainScreenController(args, R.string.country_selection_title) {

    companion object {
        fun newInstance(currentCountryIso: String, target: Controller): CountrySelectionController =
            CountrySelectionController(Bundle().apply {
                putString("currentCountryIso", currentCountryIso)
            }).apply {
                // Sets the Conductor targetController, through which the screen can reach the
                // controller that opened it.
                targetController = target
            }
    }
}
