/*
 * Pairs up to five favicon images with the fixed size list by position, so extra images are
 * ignored. Images that resolve to the same HTML path merge into one entry whose sizes are joined
 * by spaces. The MIME type is picked from the path's extension.
 */
package nebula.core.compiler

import kotlinx.collections.immutable.toImmutableList
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.tags.ImageSource

/**
 * Up to 5 images, each having own size.
 */

val FAVICON_SIZES = listOf("16x16" , "32x32", "96x96", "300x300", "500x500")

class Favicons(list: List<ImageSource>, product: ProductProfile, forPreview: Boolean) {

    val list: List<Info> get() = items.toImmutableList()

    private val items: List<Info> = getFaviconsWithSizes(list, product, forPreview)

    data class Info(
        val image: ImageSource,
        val sizes: String,
        val type: String,
        val path: String)

    private fun getFaviconsWithSizes(list: List<ImageSource>, product: ProductProfile, forPreview: Boolean): List<Info> {
        // Example: three images where the first and third give the same path yield two entries.
        // The first has the first image and sizes "16x16 96x96", and the second has "32x32".
        return list
            .take(FAVICON_SIZES.size)
            .mapIndexed { i, image -> image to FAVICON_SIZES[i] }
            .groupBy { it.first.toHtmlMediaSourcePath(product, forPreview)  }
            .map {
                Info(
                    it.value.first().first,
                    it.value.joinToString(" ") { imageAndSize -> imageAndSize.second },
                    getType(it.key),
                    it.key
                )
            }
    }

    private fun getType(path: String): String {
        return when {
            // Any query part is cut off first, so "icon.png?v=1" gives "image/png". Any other
            // extension gives an empty string.
            path.substringBefore("?").endsWith(".png") -> "image/png"
            path.substringBefore("?").endsWith(".svg") -> "image/svg+xml"
            path.substringBefore("?").endsWith(".ico") -> "image/x-icon"
            else -> ""
        }
    }
}
