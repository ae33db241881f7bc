/*
 * Configures the shared admonition block rendering for note elements, with type note.
 */
package nebula.core.compiler.renderer.templates.htmldsl

class NoteTemplate : AbstractAdmonitionBlockTemplate() {
    override val elementName: String = "note"
    override val type: String = "note"
}
