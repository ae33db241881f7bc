/*
 * Derives help archive names from a product id and a flag for whether images are packed
 * separately.
 */
@file:JvmName("MainHelpArtifactBuilderKt")

package nebula.core.compiler.artifacts

import java.util.Locale

import nebula.core.config.product.ProductProfile
import nebula.core.content.article.tags.isSeparateImageArchive
import nebula.util.fastReadActionIfNeeded

const val WEB_HELP_IMAGES_ZIP = "webHelpImages.zip"

fun ProductProfile.archiveName(): String {
  // The id is read through fastReadActionIfNeeded, and a null id throws.
  val productId: String = fastReadActionIfNeeded { id }!!
  return archiveName(productId, this.isSeparateImageArchive())
}

fun archiveName(productId: String, isSeparateImageArchive: Boolean): String {
  val artifactBaseName = artifactBaseName(productId)
  // For id "abc" this gives "webHelpABC2.zip", or "webHelpABC2-all.zip" when images are included.
  return if (isSeparateImageArchive) {
    "$artifactBaseName.zip"
  } else {
    "$artifactBaseName-all.zip"
  }
}

fun artifactBaseName(productId: String): String {
  // Locale.ROOT keeps the upper-casing independent of the default locale.
  return "webHelp" + productId.uppercase(Locale.ROOT) + "2"
}

fun imagesZipName(isSeparateImageArchive: Boolean): String? {
  // Null means there is no separate images archive.
  return if (isSeparateImageArchive) WEB_HELP_IMAGES_ZIP else null
}
