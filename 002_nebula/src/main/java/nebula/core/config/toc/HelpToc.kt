/*
 * Holds the built table of contents, made of the page entities and the ordered top-level ids, and
 * registers the write-only Gson adapter for the entities.
 */
package nebula.core.config.toc

import com.google.gson.GsonBuilder

@Suppress("MemberVisibilityCanBePrivate")
data class HelpToc(
    val entities: HelpTocEntities,
    val topLevelIds: List<String>
) {
    val pages: List<HelpTocPageElement>
        get() = entities.pages

    companion object {
        const val HIDDEN = "hidden"

        @JvmStatic
        fun prepareGSON(gsonBuilder: GsonBuilder) {
            gsonBuilder.registerTypeAdapter(HelpTocEntities::class.java, HelpTocEntities.createGsonTypeAdapter())
        }
    }
}
