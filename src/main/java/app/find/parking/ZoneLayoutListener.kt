/*
 * Global layout listener that copies measured sizes from the detail sheet into the fragment's
 * sheet behavior and shared view model.
 */
package app.find.parking

import android.view.View
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout

import com.passportparking.mobile.asburypark.R

// Sizes the bottom sheet once the layout has been measured, then detaches itself.
class ZoneLayoutListener(private val view: View, private val fragment: ZoneDetailBottomSheetFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first, so the sizing runs on the first layout pass only.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Peek height equals the header height, so a collapsed sheet shows just the header.
        fragment.behavior.setPeekHeight(view.findViewById<ConstraintLayout>(R.id.zoneDetailsHeader).height)
        fragment.findParkingViewModel.detailOffset = view.findViewById<ConstraintLayout>(R.id.zoneDetailsBottomSheetContent).height - view.findViewById<ConstraintLayout>(R.id.zoneDetailsBottomSheetContent).top
    }

}
