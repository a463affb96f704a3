/*
 * A card-style search field that inflates its own layout, shows a clear button only while there is
 * text, and publishes the typed text as a debounced stream of strings.
 */
package io.parking.core.ui.widgets.search

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.cardview.widget.CardView
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding2.widget.textChanges
import com.passportparking.mobile.asburypark.R
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class SearchBar @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyle: Int = 0
) : CardView(context, attributes, defStyle) {

    // Only wires the back button to the given callback; the value itself is not stored.
    var onBackPress: (() -> Unit)? = null
        set(value) {
            rootView.findViewById<ImageButton>(R.id.back).setOnClickListener { value?.invoke() }
        }

    private var debounceMillis: Long = 100L

    private val rootView =
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_search_bar, this, false)

    /**
     * This block must stay below the rootView initializer, because Kotlin runs initializers and
     * init blocks in declaration order. The layout is inflated with attachToRoot false and is only
     * attached here.
     */
    init {
        addView(rootView)
        rootView.findViewById<ImageButton>(R.id.clear).setOnClickListener { clearSearchTerm() }
    }

    private fun clearSearchTerm() {
        rootView.findViewById<TextInputEditText>(R.id.searchTerm).text?.clear()
    }

    private fun updateClearVisibility(chars: CharSequence) {
        rootView.findViewById<ImageButton>(R.id.clear).visibility = if (chars.length == 0) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    private fun toSearchTerm(chars: CharSequence): String = if (chars.isEmpty()) "" else chars.toString()

    /**
     * doOnNext runs before debounce, so the clear button follows every keystroke, including the
     * current text emitted on subscribe, while terms pass only after 100 ms without change.
     * Mapping to String first snapshots the mutable text, and debounce emits on RxJava's
     * computation scheduler.
     */
    fun searchTermChanges(): Observable<String> = rootView.findViewById<TextInputEditText>(R.id.searchTerm)
        .textChanges()
        .doOnNext(this::updateClearVisibility)
        .map(this::toSearchTerm)
        .debounce(debounceMillis, TimeUnit.MILLISECONDS)
}
