/*
 * Opens a URL through whatever activity handles ACTION_VIEW, and turns an HTML string into styled
 * text. From Android N the compact framework parser does everything. Before N, span tags are
 * escaped so the legacy parser keeps them as text. Each match of SpanPattern is then replaced by
 * its inner text and given a colour span, plus an underline if its style asks for one.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import androidx.core.text.HtmlCompat
import app.ui.base.BaseBottomSheetFragment

inline fun openUrl(
  controller: BaseBottomSheetFragment,
  url: String,
  crossinline onException: () -> Unit
) {
  // Only ActivityNotFoundException reaches onException; any other exception propagates to the
  // caller.
  try {
    val uri = Uri.parse(url)
    controller.startActivity(Intent(Intent.ACTION_VIEW, uri))
  } catch (e: ActivityNotFoundException) {
    onException()
  }
}

fun parseHtml(s: String): Spanned {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    return HtmlCompat.fromHtml(s, HtmlCompat.FROM_HTML_MODE_COMPACT)
  } else {
    val html = s
        .replace("<span ", "&lt;span ", ignoreCase = true)
        .replace("</span>", "&lt;/span&gt;", ignoreCase = true)

    // Spans are kept as text and turned into color and underline spans by hand
    val spannable = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
    SpanPattern.pattern.matcher(spannable).apply {
      do {
        if (find()) {
          // This is where the inner text will end once the whole tag is swapped for it. A match
          // starting at 10 with inner text "Pay" gives 13.
          val index = start(0) + group(2).length
          // The tag and its colour are read before the edit changes the text the groups point into.
          val tag = group(0)
          val color = group(1).toInt(16)
          // The parsed hex gets an opaque alpha: "FF0000" becomes 0xFFFF0000.
          spannable.replace(start(0), end(0), group(2))
              .setSpan(
                  ForegroundColorSpan(0xFF000000.toInt().or(color)),
                  start(0),
                  index,
                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
              )

          if (tag.contains(Regex("text-decoration:\\s*underline"))) {
            spannable.setSpan(UnderlineSpan(), start(0), index, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
          }

          // The edit shortens the text, so the matcher is rebound to it and searches only after
          // the styled text.
          reset(spannable)
          region(index, spannable.length)
        }
      } while (!hitEnd())
    }
    return spannable
  }
}
