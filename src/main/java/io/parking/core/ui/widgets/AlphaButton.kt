package io.parking.core.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The app's plain text button. */
class AlphaButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
