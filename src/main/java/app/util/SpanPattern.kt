/*
 * Matches a span with a hex colour, capturing the colour and inner text.
 */
package app.util

import java.util.regex.Pattern

object SpanPattern {

    val pattern: Pattern = Pattern.compile("""<span.*?(?:color)?:\s*?#([^,]*?)[\s;"].*?>(.*?)</span>""")
}
