/*
 * Wraps the flat page list and exposes the write-only Gson adapter for it.
 */
package nebula.core.config.toc

import com.google.gson.TypeAdapter

data class HelpTocEntities(
    val pages: List<HelpTocPageElement>,
) {
    companion object {
        @JvmStatic
        fun createGsonTypeAdapter(): TypeAdapter<HelpTocEntities> {
            return GsonTypeAdapter
        }
    }
}
