/*
 * Builds stable PDF anchor ids and registers CSS classes for the PDF templates. A global id joins
 * a hash of the root element's id, with its extension stripped, to the element's own id after "#".
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import com.intellij.openapi.util.io.FileUtilRt
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfCss
import nebula.core.model.ModelTagElement

fun String.getPdfId(): String {
    return FileUtilRt.getNameWithoutExtension(this).hashCode().toString()
}

fun ModelTagElement.getGlobalPdfId(): String = getRoot(this).id.getPdfId() + "#${id}"

/**
 * Walks parent links upward until an element with no parent is reached.
 */
private fun getRoot(element: ModelTagElement): ModelTagElement {
    val parent = element.parent
    return when {
        parent == null -> element
        else -> getRoot(parent)
    }
}

/**
 * Small util function that registers css with the renderer and returns the css names.
 */
fun classes(renderer: PdfRenderer, vararg styles: PdfCss?): String {
    // Null styles are dropped, and each remaining style is registered before its name is emitted,
    // so the names come back space-separated in argument order.
    return styles.filterNotNull().joinToString(separator = " ") {
        renderer.addCssStyle(it)
        it.name
    }
}
