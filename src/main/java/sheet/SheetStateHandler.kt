package sheet

/** Hears of the nearby zones sheet leaving its half-expanded state; the plain find-parking page has nothing to adjust. */
object SheetStateHandler {
    fun onSheetLeftHalfExpanded() {}
}
