/*
 * Holds the data props of an article in one of two shapes: a micro-format list, or see-also
 * categories with a style. Each constructor fills only its own shape's fields and leaves the
 * others null. Empty lists are stored as null, so a reader sees the same null whether the input
 * was absent or empty. A Category owns a mutable list of links, and each Link keeps its url, text,
 * tooltip and description private.
 */
package nebula.core.compiler.renderer.article

class DataArticleProps {
    var microFormat: List<String>? = null
    var seeAlso: List<Category>? = null
    var seeAlsoStyle: String? = null

    constructor(microFormat: List<String>?) {
        // An empty list is dropped here, so microFormat stays null instead of holding an empty
        // list.
        if (microFormat != null && !microFormat.isEmpty()) {
            this.microFormat = microFormat
        }
    }

    constructor(seeAlso: List<Category>?, seeAlsoStyle: String?) {
        if (seeAlso != null && !seeAlso.isEmpty()) {
            this.seeAlso = seeAlso
        }
        // The style is stored even when seeAlso is null or empty and so was not kept.
        this.seeAlsoStyle = seeAlsoStyle
    }

    class Category {
        private var title: String?
        val links: MutableList<Link>
        /**
         * Marks the backing field of order as transient, which leaves it out of Java
         * serialization.
         */
        @Transient
        val order: Int

        constructor(title: String?, links: MutableList<Link>, order: Int) {
            this.title = title
            this.links = links
            this.order = order
        }

        constructor(title: String?, order: Int) {
            this.title = title
            this.links = ArrayList<Link>()
            this.order = order
        }

        class Link {
            private var url: String?
            private var text: String
            private var tooltip: String?
            private var description: String?

            constructor(url: String?, text: String) {
                this.url = url
                this.text = text
                this.tooltip = null
                this.description = null
            }

            constructor(url: String?, text: String, tooltip: String?) {
                this.url = url
                this.text = text
                this.tooltip = tooltip
                // The description is set to the tooltip, so both fields carry the same value from
                // this constructor.
                this.description = tooltip
            }
        }
    }
}
