/*
 * Hosts the nearby zones bottom sheet and keeps its state, peek height and hideability in step
 * with an activity-scoped FindParkingViewModel. Three observers carry view model values into the
 * sheet. The sheet's own state changes go back into detailState, and each direction checks for
 * equality first, so a change does not bounce back and forth. The sheet starts hidden and is half
 * expanded with the nearby zones content only once find parking is reported as enabled.
 */
package app.find.parking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.navigation.RouterNavigator
import app.ui.base.BaseFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.passportparking.mobile.asburypark.R
import sheet.SheetStateHandler
import javax.inject.Inject

class NearbyZonesSheetFragment : BaseFragment() {

  lateinit var findParkingViewModel: FindParkingViewModel
  @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

  @Inject lateinit var navigator: RouterNavigator

  lateinit var behavior: BottomSheetBehavior<*>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The view model is scoped to the activity, so this instance and its LiveData are the same
    // ones seen by anything else in the activity that asks for it.
    findParkingViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(FindParkingViewModel::class.java)

    // These observers follow the fragment's lifecycle, so they receive values only once it is
    // started, after onViewCreated has set behavior; this keeps the lateinit from being read
    // before it is set.
    findParkingViewModel.detailState.observe(this, sheetStateObserver)
    findParkingViewModel.peekHeight.observe(this, peekHeightObserver)
    findParkingViewModel.cameraMoving.observe(this, hideableObserver)
  }

  // Keeps the sheet's state in line with the view model, only touching it when it differs
  private val sheetStateObserver = Observer<Int> {
    it?.apply {
      if (it != behavior.state) {
        behavior.state = it
      }
    }
  }

  private val peekHeightObserver = Observer<Int> {
    behavior.setPeekHeight(it)
  }

  private val hideableObserver = Observer<Boolean> {
    // The sheet can be hidden only while cameraMoving is true.
    behavior.isHideable = it
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View {

    return inflater.inflate(R.layout.view_nearby_zones_bottom_sheet, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    findParkingViewModel.setScreenState(FindParkingViewModel.ScreenState.NEARBY_ZONES_BOTTOM_SHEET_CONTAINER_VIEW_LOADED)

    val sheetView = view.findViewById<RelativeLayout>(R.id.nearbyZonesBottomSheetContainer)
    behavior = (BottomSheetBehavior.from(sheetView)).apply {
      isHideable = true
      // Turning off fit-to-contents gives the sheet a half-expanded position, here at 38.5% of the
      // parent's height.
      isFitToContents = false
      halfExpandedRatio = 0.385f
      state = BottomSheetBehavior.STATE_HIDDEN
      addBottomSheetCallback(sheetCallback)
    }

    // If find parking is disabled or the fragment has no activity, no content is shown and the
    // sheet is not half expanded.
    findParkingViewModel.fetchFindParkingEnabled { enabled ->
      activity?.supportFragmentManager?.takeIf { enabled }?.apply {

        val sheetContent = view.findViewById<RelativeLayout>(R.id.nearbyZonesBottomSheetContent)
        navigator.showNearbyZones(this, sheetContent)

        behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
      }
    }
  }

  // The plain find-parking page has nothing to adjust when the sheet opens half way.
  private fun onSheetHalfExpanded() {}

  private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {

    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
      // detailState is written only when it differs from the sheet's state, which avoids a
      // redundant emission to sheetStateObserver.
      findParkingViewModel.detailState.value.takeIf { it == newState } ?: run {
        findParkingViewModel.detailState.value = newState
      }
      when (newState) {
        BottomSheetBehavior.STATE_HALF_EXPANDED -> {
          onSheetHalfExpanded()
        }
        else -> {
          // Every other state, including transient dragging and settling, counts as leaving the
          // half-expanded position.
          SheetStateHandler.onSheetLeftHalfExpanded()
        }
      }
    }
  }
}
