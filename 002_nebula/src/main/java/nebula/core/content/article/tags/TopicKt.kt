/*
 * Derives layout and contribution-link data for a topic from its own elements and the product's
 * build profiles. getContributeUrl first checks the two profile flags, then prefers a
 * contribute-url tag inside the topic, and only then joins a profile-wide base with the file's
 * path inside the module root.
 */
package nebula.core.content.article.tags

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.writerside.nebula.apidoc.tags.ApiDocBase
import nebula.core.config.product.ProductProfile

/**
 * True as soon as any API documentation element appears anywhere below the topic.
 */
val Topic.isTwoColumnLayout: Boolean
    get() = getDescendantElementsByType(ApiDocBase::class.java).isNotEmpty()

/**
 * Returns null when both flags are off, when the chosen base is empty, or when the file is not
 * under the module root; base "docs" with relative path "topics/a.md" gives "docs/topics/a.md".
 */
fun Topic.getContributeUrl(currentProduct: ProductProfile): String? {
    val id = currentProduct.id
    val module = currentProduct.helpModule
    val isContributionEnabled = module.buildProfiles.getBoolean(id, "enable-contribution", false)
            || module.buildProfiles.getBoolean(id, "enable-browser-edits", false)
    if (!isContributionEnabled) {
        return null
    }
    val topicSpecificUrl = getFirstChildElementByName("contribute-url") as? ContributeUrl
    if (topicSpecificUrl != null) {
        // A topic-level URL is joined with the file name only, not with the path inside the
        // module.
        return if (topicSpecificUrl.url.isEmpty()) {
            null
        } else {
            "${topicSpecificUrl.url}/${containerFile.name}"
        }
    }
    val relativePath = VfsUtilCore.getRelativePath(containerFile, module.root) ?: return null
    val globalValue = module.buildProfiles.getProperty(id, "contribute-url") as? ContributeUrl
    val parentPath = globalValue?.url ?: module.buildProfiles.getContributeUrl(id)!!
    return if (parentPath.isEmpty()) {
        null
    } else {
        "$parentPath/$relativePath"
    }
}
