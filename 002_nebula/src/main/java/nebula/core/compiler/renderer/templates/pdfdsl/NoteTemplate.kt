/*
 * Admonition block for note elements; it inherits all its rendering from
 * AbstractAdmonitionBlockTemplate.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

class NoteTemplate : AbstractAdmonitionBlockTemplate() {
    override val elementName: String = "note"
}
