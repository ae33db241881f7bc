/*
 * Adds a `u` builder to any tag consumer so templates can write underline elements like built-in
 * tags.
 */
@file:JvmName("UKt")

package nebula.core.compiler.renderer.templates.htmldsl.tags

import kotlinx.html.TagConsumer
import kotlinx.html.attributesMapOf
import kotlinx.html.visitAndFinalize

inline fun <T, C : TagConsumer<T>> C.u(classes: String? = null, crossinline block: U.() -> Unit = {}): T {
    // A null `classes` value gives an empty attribute map, so no empty class attribute is written.
    val _the_tag = U(attributesMapOf("class", classes), this)
    return _the_tag.visitAndFinalize(this, block)
}
