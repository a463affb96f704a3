package app.extensions

import android.app.Activity
import com.visa.SensoryBrandingView
import io.parking.core.data.payments.cards.Card

/**
 * Plays the Visa sensory branding for a Visa [card], then runs [done]; any other card, or no
 * activity, runs [done] at once.
 */
fun SensoryBrandingView.playSensoryBranding(activity: Activity?, card: Card?, done: () -> Unit) {
    if (activity != null && card?.type?.lowercase() == Card.VISA) {
        animate { done() }
    } else {
        done()
    }
}
