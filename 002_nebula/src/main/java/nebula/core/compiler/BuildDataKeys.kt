/*
 * Builds site and topic URLs from a product profile's user data by joining parts with single
 * slashes.
 */
package nebula.core.compiler

import nebula.core.config.product.ProductProfile

fun ProductProfile.buildCanonicalTopicUrl(topicWebName: String): String {
    return listOf(buildCanonicalSiteUrl(), topicWebName).joinUrlParts();
}

fun ProductProfile.buildCanonicalSiteUrl(): String {
    // Missing or blank settings are dropped, so with only a root "r/" and a version "v2" the site
    // URL is "r/v2".
    val webRoot = getUserData(BuildDataKeys.ContentSettings.WEB_ROOT)?.takeIf { it.isNotBlank() };
    val webPath = getUserData(BuildDataKeys.ContentSettings.WEB_PATH_PRODUCT_PART)?.takeIf { it.isNotBlank() };
    val version = getUserData(BuildDataKeys.ContentSettings.BUILD_VERSION)?.takeIf { it.isNotBlank() };
    return listOfNotNull(webRoot, webPath, version).joinUrlParts();
}

fun ProductProfile.buildUrl(vararg parts: String): String {
    return parts.asList().joinUrlParts();
}

// Strips leading and trailing slashes from each part before joining with "/"
fun List<String>.joinUrlParts(): String {
    // Only one slash is stripped from each end, so "a//" stays "a/".
    return joinToString("/") { it.removeSuffix("/").removePrefix("/") };
}
