package nebula.core.config.product

import java.util.function.Consumer
import nebula.core.compiler.RuntimeProblem
import nebula.core.config.buildprofiles.BuildProfiles
import nebula.core.config.buildprofiles.Footer
import nebula.core.config.buildprofiles.Social
import org.jetbrains.annotations.Nls

/**
 * Returns null when no product has this id or when no notice icon source is found; errorConsumer
 * is passed to that lookup.
 */
private fun Footer.iconPath(productId: String, forPreview: Boolean, errorConsumer: Consumer<RuntimeProblem>): String? {
    val product = solution.getProductById(productId) ?: return null
    val iconSource = getNoticeIconSource(errorConsumer) ?: return null
    return iconSource.toHtmlMediaSourcePath(product, forPreview)
}

private fun Footer.imagePath(productId: String, name: String, forPreview: Boolean, errorConsumer: Consumer<RuntimeProblem>): String? {
    val product = solution.getProductById(productId) ?: return null
    val imageSource = getImageSource(name, errorConsumer) ?: return null
    return imageSource.toHtmlMediaSourcePath(product, forPreview)
}

/**
 * Does nothing when the profiles define no footer for this product; social and custom links are
 * appended in the order the profile lists them.
 */
internal fun ConfigJson.buildFooter(buildProfiles: BuildProfiles, productId: String, @Nls productName: String, forPreview: Boolean) {
    val xmlFooter = buildProfiles.getFooter(productId) ?: return
    for (social in xmlFooter.socialLinks) footer.addFooterSocial(social.type, social.toFooterLink(productName))
    for (link in xmlFooter.customLinks) footer.addFooterLink(
        ConfigJson.FooterLink(link.linkText, link.href, link.icon?.let {
            xmlFooter.imagePath(productId, it, forPreview) { err -> footer.addError(err) }
        })
    )
    // A notice without noticeHref gets "" as its target.
    xmlFooter.notice?.takeIf { it.isNotBlank() }?.let {
        footer.notice = ConfigJson.FooterLink(
            it,
            xmlFooter.noticeHref ?: "",
            xmlFooter.let { cfg -> cfg.iconPath(productId, forPreview) { err -> footer.addError(err) } }
        )
    }
    xmlFooter.icp?.takeIf { it.isNotBlank() }?.let { footer.icp = it }
    // Copied even when null, unlike the text fields above.
    footer.poweredBy = xmlFooter.poweredBy
    xmlFooter.copyright?.takeIf { it.isNotBlank() }?.let { footer.copyright = it }
}

/**
 * A non-empty socialText wins; otherwise the social type computes a label from the product name.
 */
private fun Social.toFooterLink(@Nls productName: String): ConfigJson.FooterLink {
    val customText = socialText.takeIf { it.isNotEmpty() }
    val text = customText ?: type.computeLabelForProduct(productName)
    return ConfigJson.FooterLink(text, href)
}
