/*
 * Resolves an accent color int through ContextCompat: the commercial accent when a commercial zone
 * is selected, otherwise the default accent.
 */
package wallet

import android.content.Context
import androidx.core.content.ContextCompat
import com.passportparking.mobile.asburypark.R

class WalletAccent {
    companion object {
        fun resolve(context: Context, isCommercialZoneSelected: Boolean): Int {
            return ContextCompat.getColor(
                context,
                if (isCommercialZoneSelected) {
                    R.color.commercialAccent
                } else {
                    R.color.accent
                }
            )
        }
    }
}
