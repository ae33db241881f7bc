/*
 * Models a preview address of the form /solution/preview/segment/... with an optional query.
 * fromUri splits off the query, checks the fixed "preview" part and URL-decodes the solution name
 * and each segment. toAbsoluteUrlString joins the stored values back without re-encoding them. The
 * query helpers return new instances and never change an existing one.
 */
package nebula.core.util

import com.intellij.writerside.nebula.util.decodeNotNullUrl
import nebula.util.Utils

data class PreviewUrl(
    val solutionName: String,
    val segments: List<String>,
    val query: Map<String, String> = emptyMap()
) {
    /**
     * Throws on an empty segment list; fromUri always yields at least one segment.
     */
    val fileName: String = segments.last()

    val path: String by lazy { segments.joinToString("/") }

    private val queryStringSuffix: String by lazy {
        if (query.isEmpty()) ""
        else query.map { (key, value) -> "$key=$value" }.joinToString("&", prefix = "?")
    }

    fun toAbsoluteUrlString(): String {
        val separator = "/"
        return "$separator$solutionName$separator$PREVIEW_URL_PART$separator$path${queryStringSuffix}"
    }

    override fun toString(): String {
        // Leaves out the solution and query and adds an identity hash, so equal instances print
        // differently.
        return "PreviewUrl" + ":" + segments + ", [${Utils.identityHashString(this)}]"
    }

    companion object {
        @JvmStatic
        fun fromUri(uriWithQuery: String): PreviewUrl? {
            // For "docs/preview/a.html?x=1&y" the query becomes {x=1, y=""}; a repeated key keeps
            // its last value.
            val queryString = uriWithQuery.substringAfter("?", "").takeIf(String::isNotBlank)
            val query = queryString
                ?.split("&")
                ?.associate { it.substringBefore("=") to it.substringAfter("=", "") }
                ?: emptyMap()
            val uri = uriWithQuery.substringBefore("?", uriWithQuery)

            val relativeUri = uri.trimStart('/')
            // A trailing slash leaves an empty last segment, which becomes fileName.
            val parts = relativeUri.split('/')
            if (parts.size < 3) {
                return null
            }
            if (parts[1] != PREVIEW_URL_PART) {
                return null
            }
            val solutionName = parts[0].decodeNotNullUrl()
            val segments = parts.subList(2, parts.size).map(String::decodeNotNullUrl)

            return PreviewUrl(solutionName, segments, query)
        }

        const val REVISION_QUERY_KEY: String = "revision"

        private const val PREVIEW_URL_PART = "preview"

        fun PreviewUrl.withQuery(key: String, value: String): PreviewUrl =
            PreviewUrl(solutionName, segments, query + (key to value))

        fun PreviewUrl.withRevision(revision: String): PreviewUrl = withQuery(REVISION_QUERY_KEY, revision)

        fun PreviewUrl.withoutQueryKey(key: String): PreviewUrl =
            if (!query.containsKey(key)) this else PreviewUrl(solutionName, segments, query.toMutableMap().apply {
                remove(key)
            })
    }
}
