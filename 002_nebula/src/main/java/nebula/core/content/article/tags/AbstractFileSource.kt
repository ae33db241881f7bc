/*
 * Maps a media file to an HTML path: subclasses supply the preview and production paths, and
 * toHtmlMediaSourcePath picks one and encodes each path segment.
 */
package nebula.core.content.article.tags

import com.intellij.openapi.vfs.VirtualFile
import nebula.core.config.product.ProductProfile
import nebula.util.encodeSegments

abstract class AbstractFileSource {
  abstract val nullableFile: VirtualFile?

  protected abstract fun toProductionPath(product: ProductProfile): String
  protected abstract fun toPreviewPath(product: ProductProfile): String

  fun toHtmlMediaSourcePath(product: ProductProfile, forPreview: Boolean): String {
    val rawResult = if(forPreview) toPreviewPath(product) else toProductionPath(product)
    return rawResult.encodeSegments()
  }

}
