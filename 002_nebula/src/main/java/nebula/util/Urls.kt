/*
 * Turns a string into a modifiable URI builder. If the raw string won't parse, it retries after
 * percent-encoding each run of characters between the separators : / ? & =, and it gives up with a
 * logged error only when that fails too.
 */
package nebula.util

import com.intellij.openapi.diagnostic.logger
import com.intellij.util.io.URLUtil
import com.intellij.util.text.StringTokenizer

import java.net.URISyntaxException

import org.apache.http.client.utils.URIBuilder

fun String.parseAsModifiableUri(): URIBuilder? {
    return try {
        URIBuilder(this)
    } catch (e: URISyntaxException) {
        // Retry with every segment between separators percent-encoded.
        try {
            URIBuilder(encodeSegments())
        } catch (e: URISyntaxException) {
            // When both attempts fail, the caller gets null instead of an exception, so callers
            // must handle null.
            logger<Utils>().error("Can't encode to valid uri: $this", e)
            null
        }
    }
}

fun String.encodeSegments(): String {
    val out = StringBuilder()
    // The third argument makes the tokenizer return separators as their own one-character tokens.
    // The check below copies those back unchanged, so "a b/c" keeps its "/" and only "a b" and "c"
    // are encoded.
    val tokenizer = StringTokenizer(this, URI_SEPARATORS, true)
    while (tokenizer.hasMoreTokens()) {
        val token = tokenizer.nextToken()
        if (token.length == 1 && URI_SEPARATORS.indexOf(token[0]) >= 0) {
            out.append(token);
        } else {
            out.append(URLUtil.encodeURIComponent(token))
        }
    }
    return out.toString()
}

private const val URI_SEPARATORS = ":/?&="
