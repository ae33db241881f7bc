/*
 * Serializes HelpTocEntities into a JSON object whose "pages" member is keyed by page id. Each
 * page becomes a nested object with its fields and child ids. Reading is not supported.
 */
package nebula.core.config.toc

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

internal object GsonTypeAdapter : TypeAdapter<HelpTocEntities>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter, element: HelpTocEntities) {
        out.beginObject()
        out.name("pages")
        out.beginObject()
        for (page in element.pages) {
            // Pages that share an id produce duplicate keys inside the same object.
            out.name(page.id)
            out.beginObject()
            out.name("id")
            out.value(page.id)
            out.name("title")
            out.value(page.title)
            out.name("disqus_id")
            // disqus_id is always written as an explicit null.
            out.value(null as String?)
            out.name("url")
            out.value(page.url)
            out.name("level")
            out.value(page.level)
            out.name("parentId")
            out.value(page.parentId)
            // When a page has no children, the child id array is left out entirely rather than
            // written empty.
            if (!page.pages.isEmpty()) {
                out.name("pages")
                out.beginArray()
                for (childPage in page.pages) {
                    out.value(childPage)
                }
                out.endArray()
            }
            out.name("tabIndex")
            // The cast selects the Number overload, so a null tabIndex is written as JSON null.
            out.value(page.tabIndex as Number?)
            out.endObject()
        }
        out.endObject()
        out.endObject()
    }

    override fun read(jsonReader: JsonReader): HelpTocEntities? {
        throw UnsupportedOperationException("I am only for writing values")
    }
}
