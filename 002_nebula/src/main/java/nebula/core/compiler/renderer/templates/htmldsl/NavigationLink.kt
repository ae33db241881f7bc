/*
 * Holds a navigation link's target href, which may be null, and its display title.
 */
package nebula.core.compiler.renderer.templates.htmldsl

data class NavigationLink(val href: String?, val title: String)
