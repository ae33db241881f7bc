/*
 * Builds the main help archive, named from the product id, with an optional separate images
 * archive.
 */
package nebula.core.compiler.artifacts

import com.intellij.openapi.vfs.VirtualFile

class MainHelpArtifactBuilder(projectAssets: Collection<VirtualFile>, isSeparateImageArchive: Boolean, productId: String) :
  MainOutputBasedArtifactBuilder(archiveName(productId, isSeparateImageArchive), imagesZipName(isSeparateImageArchive), projectAssets)
