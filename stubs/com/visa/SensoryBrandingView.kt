// Stand-in for the Visa Sensory Branding SDK's view (com.visa), which isn't served here: only the
// calls the app makes. It plays no animation and reports it done at once, without an error.
package com.visa

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SensoryBrandingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun animate(completion: (Throwable?) -> Unit) {
        completion(null)
    }
}
