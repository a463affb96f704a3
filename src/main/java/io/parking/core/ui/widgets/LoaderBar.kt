package io.parking.core.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.ContentLoadingProgressBar

/** The progress bar shown while a screen loads; [hide] takes it away. */
class LoaderBar(context: Context, attrs: AttributeSet?) : ContentLoadingProgressBar(context, attrs)
