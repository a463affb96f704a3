/*
 * A bottom sheet that shows one document in a WebView. newInstance writes the content and page
 * into the arguments bundle, and onViewCreated reads them back. Inline HTML takes precedence over
 * the asset page.
 */
package app.document

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R

/** A document: the HTML [CONTENT] when given, else the app's asset page [PAGE]. */
class DocumentRoute(args: Bundle?) : BaseBottomSheetFragment(args) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_document, container, false)

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.document_title)
        setupToolbar(toolbar)
        val webView = view.findViewById<WebView>(R.id.webView)
        val content = args.getString(CONTENT)
        // When content is present it is loaded as an HTML string; otherwise the page name is
        // appended to the asset folder URL.
        if (content != null) webView.loadData(content, "text/html", "UTF-8")
        else webView.loadUrl("file:///android_asset/${args.getString(PAGE)}")
    }

    companion object {
        private const val CONTENT = "content"
        private const val PAGE = "page"

        fun newInstance(content: String? = null, page: String? = null): DocumentRoute =
            DocumentRoute(Bundle().apply {
                // Both keys are always written, even as null, so getString returns null for
                // whichever one was not given.
                putString(CONTENT, content)
                putString(PAGE, page)
            })
    }
}
