/*
 * Renders resource tags as anchor links that open in a new tab, using the tag's rendered children
 * as link text. Render builds a private DataImpl from the renderer and element. DataImpl resolves
 * the media path and label, and passes any errors from the file source or file name to
 * element.addError. The anchor then writes that content unescaped. Impl and Legacy bind the same
 * rendering to the "resource" and "res" element names.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.a
import kotlinx.html.unsafe

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.AbstractResourceTag
import nebula.core.content.article.tags.LegacyResourceTag
import nebula.core.content.article.tags.ResourceTag
import nebula.util.i18n.NebulaBundle

abstract class ResourceTemplate<RES : AbstractResourceTag>(override val elementName: String) : Template<RES>() {

  override fun render(renderer: Renderer, element: RES): String {
    val data = DataImpl(renderer, element)
    return htmlTemplate().a {
      attributes["data-external"] = "true"

      id = element.id
      // When no usable media source resolves, path is null and the href falls back to "#", so the
      // link still renders.
      href = data.path ?: "#"

      optionalSectionAttribute(element)
      target = "_blank"
      rel = "noopener noreferrer"

      unsafe {
        +data.content
      }
    }
  }

  class Impl : ResourceTemplate<ResourceTag>("resource")
  class Legacy : ResourceTemplate<LegacyResourceTag>("res")

  private class DataImpl(
    renderer: Renderer,
    element: AbstractResourceTag
  ) : ResourceTemplate.Data {

    override val path = generateUsableMediaSource(
      renderer, element.fileSource.unwrapErrors { element.addError(it) }
    )

    /**
     * Lazy, so the file name is only unwrapped, and its errors only recorded, when the children
     * render blank.
     */
    override val displayName: String by lazy {
      element.fileName.unwrapErrors { element.addError(it) } ?: NebulaBundle.message("unknown.resource.download")
    }

    // Falls back to the file name when the element has no rendered children
    override val content: String = run {
      val text = renderer.process(element.children)
      text.ifBlank {
        displayName
      }
    }

  }

  interface Data {
    val path: String?
    val displayName: String
    val content: String?
  }

}
