package io.parking.core.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.passportparking.mobile.asburypark.R

/** Loading and error states of a list: a spinner, or an error with its icon and a retry button. */
class StatusViews(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

  enum class State { LOADING, ERROR, SUCCESS_LOAD }

  interface RefreshHandler {
    fun onRetry()
  }

  private var refreshHandler: RefreshHandler? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.view_status_views, this, true)
    findViewById<Button>(R.id.statusRetryButton).setOnClickListener { refreshHandler?.onRetry() }
  }

  fun setState(state: State) {
    findViewById<View>(R.id.statusProgress).visibility = if (state == State.LOADING) VISIBLE else GONE
    findViewById<View>(R.id.statusError).visibility = if (state == State.ERROR) VISIBLE else GONE
    // An error shows even over a list that still holds rows.
    if (state == State.ERROR) visibility = VISIBLE
  }

  /** [title] names what failed to load, e.g. "Payments". */
  fun setErrorState(title: String?, icon: Drawable?) {
    findViewById<TextView>(R.id.statusErrorText).text =
      context.getString(R.string.status_error_loading, title ?: "")
    findViewById<ImageView>(R.id.statusErrorIcon).setImageDrawable(icon)
  }

  fun setRefreshHandler(handler: RefreshHandler?) {
    refreshHandler = handler
  }
}
