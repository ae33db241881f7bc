/*
 * Fills the video cover fields of a ConfigJson's product assets from the custom-video-cover build
 * profile property. The light cover is resolved first. For an image from the solution, a dark
 * variant named from the same property is then searched. Each failed step reports to
 * productAssets.addError and ends the function, so a missing dark image leaves only videoCover
 * set.
 */
package nebula.core.config.product

import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.config.buildprofiles.BuildProfiles
import nebula.core.content.article.tags.ImageSource
import nebula.core.content.article.tags.searchImageFromSolution
import nebula.util.ImageName
import nebula.util.readActionIfNeeded

internal const val PROPERTY_CUSTOM_VIDEO_COVER = "custom-video-cover"

internal fun ConfigJson.buildProductAssets(buildProfiles: BuildProfiles, product: ProductProfile, isForPreview: Boolean) {
    val productId = readActionIfNeeded { product.id }!!

    val mayBeCover = buildProfiles.getImageSourceFor(PROPERTY_CUSTOM_VIDEO_COVER, productId) ?: return

    val cover = mayBeCover.unwrapErrors(productAssets::addError) ?: return
    productAssets.videoCover = cover.toHtmlMediaSourcePath(product, isForPreview)

    // External covers have no dark variant, and a blank property value also stops here.
    val darkFileName = when (cover) {
        is ImageSource.ExternalImage -> null
        is ImageSource.ImageFromSolution -> buildProfiles.getString(productId, PROPERTY_CUSTOM_VIDEO_COVER, "")
            .trim()
            .takeIf { it.isNotBlank() }
            ?.let { ImageName.of(it).dark().toString()
            }
    } ?: return

    // A missing dark image is reported as VIS011, located at the custom-video-cover property of
    // buildprofiles.xml.
    val mayBeDark =
        buildProfiles.getRoot()!!.searchImageFromSolution(
            darkFileName
        ) {
            RuntimeProblem.fromTemplateWithReadyLocation(
                ProblemId.VisualAid.VIS011,
                "buildprofiles.xml:custom-video-cover",
                darkFileName
            )
        }
    val dark = mayBeDark.unwrapErrors(productAssets::addError) ?: return
    productAssets.videoCoverDark = dark.toHtmlMediaSourcePath(product, isForPreview)
}
