/*
 * Builds the HTML head of a rendered topic page as a string, using the kotlinx.html DSL. The
 * constructor computes a Data snapshot once from the renderer's product profile, build profiles,
 * system properties and the topic's own properties. render then reads only that snapshot, plus the
 * template data for frontend URLs and analytics. Synthetic topics get a reduced head: title, JSON
 * script blocks, stylesheets, description and favicons, but none of the general, analytics,
 * custom, Open Graph, Twitter Card, Schema.org or user-included metadata. Problems from build
 * variables go to the renderer's problem holder, while a missing web root, web name or help module
 * throws during construction.
 */
package nebula.core.compiler.renderer.templates.htmldsl.parts

import com.intellij.openapi.util.text.StringUtil

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlinx.html.FlowOrMetaDataOrPhrasingContent
import kotlinx.html.HEAD
import kotlinx.html.head
import kotlinx.html.link
import kotlinx.html.meta
import kotlinx.html.script
import kotlinx.html.style
import kotlinx.html.title
import kotlinx.html.unsafe

import nebula.core.compiler.BuildDataKeys
import nebula.core.compiler.Favicons
import nebula.core.compiler.buildCanonicalTopicUrl
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.compiler.renderer.templates.htmldsl.preventDoubleEscaping
import nebula.core.compiler.renderer.templates.htmldsl.TopicTemplate
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.tags.Topic
import nebula.core.content.article.tags.isTwoColumnLayout

import org.apache.commons.text.StringEscapeUtils

/**
 * element is internal rather than private, so code elsewhere in the module that receives this
 * instance can reach the topic.
 */
class TopicHeadTemplatePart(renderer: Renderer, internal val element: Topic, private val topicData: TopicTemplate.Data) {

    /**
     * Computed eagerly, so any exception from Data's init surfaces when the part is constructed,
     * not when render is called.
     */
    val data = Data(element, renderer, topicData)

    /**
     * Tags appear in the output in the order they are emitted here, so the JSON scripts precede
     * the stylesheets and the custom CSS link follows app.css.
     */
    fun render(): String {
        val synthetic = element.isSynthetic()
        return htmlTemplate().head {
            if (!synthetic) {
                generalMetadata()
                // unsafe writes the analytics script verbatim, without escaping; the value is null
                // when the configured head script is blank, and then nothing is written.
                data.analyticsHeadScript?.let { unsafe(AnalyticsScriptWriter(it)) }
                data.customMeta?.let { unsafe(CustomMetaWriter(it)) }
            }

            // The topic title was already HTML-escaped in Data, and it passes through
            // preventDoubleEscaping before the DSL writes it as text.
            title(data.seoAdjustedTitle.preventDoubleEscaping())

            topicJsons()

            // frontendAppUrl is concatenated directly, so it needs a trailing separator: a value
            // of "app/" gives "app/app.css".
            link(href = topicData.frontendAppUrl + "app.css", rel = "stylesheet")

            if (data.isPreview) {
                link(href = topicData.frontendAppUrl + "preview.css", rel = "stylesheet")
            }

            data.customCss?.let {
                // Custom CSS resolves against a static folder relative to the page, unlike
                // app.css, which uses the frontend URL.
                link(href = "static/$it", rel = "stylesheet")
            }

            // Compact-mode CSS is inlined rather than linked; the flag is only true for previews
            // of synthetic template topics.
            if (data.compactMode) {
                style("text/css") {
                    unsafe(CompactModeCssWriter)
                }
            }

            // Omitted when the web summary is null or blank.
            notNullMeta("description", data.webDescription)

            favicons()

            if (!synthetic) {
                openGraphMetadata()
                twitterCardMetadata()
                schemaOrgMetadata()
                userIncludes()
            }
        }
    }

    /**
     * Emits both the http-equiv and the charset forms of the UTF-8 declaration, followed by SEO
     * and build identification tags.
     */
    private fun HEAD.generalMetadata() {
        meta {
            httpEquiv = "Content-Type"
            content = "text/html; charset=UTF-8"
        }

        meta(charset = "UTF-8")

        // SEO
        if (data.isNoIndex) {
            meta(name = "robots", content = "noindex")
        }

        notNullMeta("keywords", data.keywords?.preventDoubleEscaping())

        // builtOn is never null, so built-on is always written; build-number is skipped when
        // neither the override property nor the BUILD_NUMBER environment variable yields a value.
        notNullMeta("built-on", data.builtOn)
        notNullMeta("build-number", data.buildNumber)

        // Present only when canonical URL building is enabled for the product.
        data.canonicalMeta?.let {
            link {
                rel = "canonical"
                href = it
                attributes["data-react-helmet"] = "true"
            }
        }
    }

    /**
     * Writes two JSON script blocks, for table-of-contents data and keyboard shortcuts, each under
     * a fixed id.
     */
    private fun HEAD.topicJsons() {
        script("application/json") {
            attributes["id"] = "virtual-toc-data"
            // The floating flag is added only for two-column layouts; otherwise no attribute is
            // written at all.
            element.isTwoColumnLayout.takeIf { it }?.also {
                attributes["data-toc-floating"] = "true"
            }
            // The labelled this passes the template part, not the script tag, to the writer.
            unsafe(TocDataJsonWriter(this@TopicHeadTemplatePart))
        }
        script("application/json") {
            attributes["id"] = "topic-shortcuts"
            unsafe(KeymapJsonWriter(this@TopicHeadTemplatePart))
        }
    }

    /**
     * The manifest link is skipped in previews. Custom favicons from the build replace the whole
     * default set; without them, offline artifacts get two local PNG icons and other builds get
     * remote icons plus tile metadata.
     */
    private fun HEAD.favicons() {
        if (!data.isPreview && data.webmanifestHref != null) {
            link {
                rel = "manifest"
                href = data.webmanifestHref
            }
        }

        val customFavicons = data.customFavicons
        if (customFavicons != null) {
            customFavicons.list.forEach {
                link {
                    rel = "icon"
                    `type` = it.type
                    sizes = it.sizes
                    href = it.path
                }
            }
        } else {
            meta(name = "msapplication-TileColor", content = "#000000")
            if (data.isOfflineArtifact) {
                link {
                    rel = "icon"
                    `type` = "image/png"
                    sizes = "32x32"
                    href = "writerside_32.png"
                }
                link {
                    rel = "icon"
                    `type` = "image/png"
                    sizes = "64x64"
                    href = "writerside_64.png"
                }
            } else {
                link {
                    rel = "apple-touch-icon"
                    sizes = "180x180"
                    href = "https://vendor.example/apple-touch-icon.png"
                }
                link {
                    rel = "icon"
                    type = "image/png"
                    sizes = "32x32"
                    href = "https://vendor.example/favicon-32x32.png"
                }
                link {
                    rel = "icon"
                    type = "image/png"
                    sizes = "16x16"
                    href = "https://vendor.example/favicon-16x16.png"
                }

                meta(name = "msapplication-TileImage", content = "https://resources.vendor.example/storage/ui/favicons/mstile-144x144.png")
                meta(name = "msapplication-square70x70logo", content = "https://resources.vendor.example/storage/ui/favicons/mstile-70x70.png")
                meta(name = "msapplication-square150x150logo", content = "https://resources.vendor.example/storage/ui/favicons/mstile-150x150.png")
                meta(name = "msapplication-wide310x150logo", content = "https://resources.vendor.example/storage/ui/favicons/mstile-310x150.png")
                meta(name = "msapplication-square310x310logo", content = "https://resources.vendor.example/storage/ui/favicons/mstile-310x310.png")
            }
        }
        // Written in every branch; when the og-image setting is absent, the empty default makes
        // this tag's content empty.
        meta(name = "image", content = data.ogMetaImage)
    }

    /**
     * The raw HTML comments bracket the block, and each tag goes through ogMeta so that it carries
     * a property attribute.
     */
    private fun HEAD.openGraphMetadata() {
        unsafe { +"<!-- Open Graph -->" }

        // og:title always uses the product name, while the page title prefers website-title: topic
        // "Intro", product "Foo" and website-title "Foo Docs" give title "Intro | Foo Docs" but
        // og:title "Intro | Foo".
        ogMeta("og:title", data.pageAndProduct.preventDoubleEscaping())
        ogMeta("og:description", "")
        ogMeta("og:image", data.ogMetaImage)
        ogMeta("og:site_name", data.siteName)
        ogMeta("og:type", "website")
        ogMeta("og:locale", "en_US")
        ogMeta("og:url", data.ogUrl)

        unsafe { +"<!-- End Open Graph -->" }
    }

    private fun HEAD.twitterCardMetadata() {
        unsafe { +"<!-- Twitter Card -->" }

        meta(name = "twitter:card", content = "summary_large_image")
        // The same configured handle fills both twitter:site and twitter:creator.
        meta(name = "twitter:site", content = data.ogTwitter)
        meta(name = "twitter:title", content = data.pageAndProduct.preventDoubleEscaping())
        meta(name = "twitter:description", content = "")
        meta(name = "twitter:creator", content = data.ogTwitter)
        meta(name = "twitter:image:src", content = data.ogMetaImage)

        unsafe { +"<!-- End Twitter Card -->" }
    }

    /**
     * Emits two separate JSON-LD blocks, one describing the page and one the site, each written by
     * its own writer.
     */
    private fun HEAD.schemaOrgMetadata() {
        unsafe { +"<!-- Schema.org WebPage -->" }

        script("application/ld+json") {
            unsafe(SchemaOrgWebPageWriter(this@TopicHeadTemplatePart))
        }

        unsafe { +"<!-- End Schema.org -->" }

        unsafe { +"<!-- Schema.org WebSite -->" }

        script("application/ld+json") {
            unsafe(SchemaOrgWebSiteWriter(this@TopicHeadTemplatePart))
        }

        unsafe { +"<!-- End Schema.org -->" }
    }

    /**
     * Skips the tag when the value is null; a non-null empty string is still written as empty
     * content.
     */
    private fun FlowOrMetaDataOrPhrasingContent.notNullMeta(name: String, content: String?) {
        if (content != null) {
            meta(name = name, content = content)
        }
    }

    /**
     * The property attribute is set through the attributes map, since the meta helper's named
     * parameters cover name and content.
     */
    private fun FlowOrMetaDataOrPhrasingContent.ogMeta(property: String, propertyContent: String) {
        meta {
            attributes["property"] = property
            content = propertyContent
        }
    }

    /**
     * Fragments are concatenated in list order with no separator and written unescaped.
     */
    private fun HEAD.userIncludes() {
        unsafe { +data.userIncludes.joinToString("") }
    }

    /**
     * Gathers every value the head needs in a single pass during init, so render does no further
     * lookups in profiles, properties or the environment.
     */
    class Data(element: Topic, renderer: Renderer, topicData: TopicTemplate.Data) {
        /**
         * Keys and values read by computeBuiltOnTimeStamp and computeBuildNumber; an override
         * equal to "<null>" forces the build number to be absent even when BUILD_NUMBER is set.
         */
        private val SYSTEM_PROPERTY_OVERRIDE_BUILT_ON_TIMESTAMP = "VelocityBasedRenderer.override.builton.timestamp"
        private val SYSTEM_PROPERTY_OVERRIDE_BUILD_NUMBER = "VelocityBasedRenderer.override.build.number"
        private val SPECIAL_VALUE_OVERRIDE_BUILD_NUMBER_NULL = "<null>"
        private val SYSTEM_ENV_BUILD_NUMBER = "BUILD_NUMBER"

        private val generationInput = renderer.generationInput

        val isPreview: Boolean

        val isNoIndex: Boolean
        val keywords: String?
        val builtOn: String?
        val buildNumber: String?
        val canonicalMeta: String?

        val analyticsHeadScript: String?
        val customMeta: String?

        val pageAndProduct: String
        val seoAdjustedTitle: String
        val webDescription: String?
        val customFavicons: Favicons?

        val customCss: String?

        val ogMetaImage: String
        val siteName: String
        val ogUrl: String
        val ogUrlRoot: String?
        val ogTwitter: String?

        val userIncludes: List<String>
        val webmanifestHref: String?

        val isOfflineArtifact: Boolean
        val projectName: String
        val compactMode: Boolean

        init {
            val problemHolder = renderer.problemHolder
            val currentProduct = renderer.getProductProfile()
            // Spaces become '+', so "My Solution" becomes "My+Solution".
            projectName = currentProduct.solution.name.replace(" ", "+")
            val productId = currentProduct.id

            isPreview = renderer.generationInput.isForPreview

            // noindex applies when the product's rules map its current status to true, or when the
            // topic has its own noindex tag; a missing rule map or a missing status entry counts
            // as false.
            isNoIndex = (currentProduct.getUserData(BuildDataKeys.NoIndexHandling.USE_NOINDEX_RULES)?.get(currentProduct.status) == true) || element.hasNoIndexTag()
            keywords = element.getKeywords()
            builtOn = computeBuiltOnTimeStamp()
            buildNumber = computeBuildNumber()

            val webRoot = currentProduct.getUserData(BuildDataKeys.ContentSettings.WEB_ROOT)
            if (webRoot == null) throw IllegalStateException("Could not get ${BuildDataKeys.ContentSettings.WEB_ROOT}")

            val topicCanonicalLink = currentProduct.buildCanonicalTopicUrl(
                generationInput.findWebName(element.owner.name)!!
            )

            canonicalMeta = if (currentProduct.getUserData(BuildDataKeys.ContentSettings.BUILD_CANONICALS) == true) {
                topicCanonicalLink
            } else {
                null
            }

            analyticsHeadScript = topicData.analyticsSetup?.headScript?.takeIf { !StringUtil.isEmptyOrSpaces(it) }
            customMeta = element.buildCustomMetaTags()

            // Escaped once here and reused in pageAndProduct and seoAdjustedTitle.
            val topicTitle = ArticleRenderUtils.escapeHtml(renderer.generationInput.titleForRendering(element))

            webDescription = element.webSummaryText.takeIf { it != null && !StringUtil.isEmptyOrSpaces(it) }

            customFavicons = currentProduct.getUserData(BuildDataKeys.BuildProperties.CUSTOM_FAVICONS)

            // The !! throws when the product has no help module.
            val buildProfiles = currentProduct.helpModule!!.buildProfiles
            val buildVariables = buildProfiles.getVariables(productId)

            pageAndProduct = topicTitle + " | " + currentProduct.name

            val websiteTitle = buildProfiles.getString(productId, "website-title", "")

            // A blank or missing website-title falls back to the product name: product "Foo" gives
            // "Intro | Foo".
            val seoAdjustedProduct = if (websiteTitle.isBlank()) {
                currentProduct.name
            } else {
                websiteTitle
            }

            seoAdjustedTitle = "$topicTitle | $seoAdjustedProduct"

            // Falls back to the product name plus " Help", e.g. "Foo Help".
            siteName = buildProfiles.getString(productId, "og-sitename", "").ifBlank { "${currentProduct.name} Help" }

            ogMetaImage = buildProfiles.getString(productId, "og-image", "")

            // A blank value becomes null, which suppresses the custom CSS link.
            customCss = buildProfiles.getString(productId, "custom-css", "").ifBlank { null }
            ogUrl = topicCanonicalLink
            ogUrlRoot = buildOgUrlRoot(webRoot, currentProduct)
            ogTwitter = buildProfiles.getString(productId, "og-twitter", "")

            userIncludes = buildVariables.includeInHead.readAll(problemHolder)

            // Problems found while checking the setting are reported to the holder; the manifest
            // href is set only when the check returns true.
            webmanifestHref = if (buildVariables.shouldUseJetbrainsManifest {
                    problemHolder.addProblem(it)
                }
            ) "https://www.vendor.example/site.webmanifest" else null

            // Errors are passed to the holder, and any result other than true, including null,
            // means a non-offline build.
            isOfflineArtifact = buildVariables.isOfflineArtifact.unwrapErrors {
                problemHolder.addProblem(it)
            } == true

            // Compact mode is only used when previewing synthetic template topics
            compactMode = if (isPreview) {
                // True only for a synthetic article whose web name starts with "template___"; a
                // null web name gives false.
                with(element) { article.isSynthetic() && article.webName?.startsWith("template___") == true }
            } else {
                false
            }
        }

        /**
         * Returns null for a missing or blank property, otherwise the HTML-escaped value.
         */
        private fun Topic.getKeywords() =
            getProperty("meta-keywords")?.takeIf { !it.isBlank() }?.let { ArticleRenderUtils.escapeHtml(it) }

        /**
         * The override is returned as is, without validation; otherwise the current local time is
         * used in ISO form, with fractional seconds only when they are nonzero.
         */
        private fun computeBuiltOnTimeStamp(): String {
            val globalOverride: String? = System.getProperty(SYSTEM_PROPERTY_OVERRIDE_BUILT_ON_TIMESTAMP)
            if (globalOverride != null) {
                return globalOverride
            }
            return LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        }

        /**
         * Lookup order: the system property override first, with "<null>" mapping to null, then
         * the BUILD_NUMBER environment variable, which may also be null.
         */
        private fun computeBuildNumber(): String? {
            val override = System.getProperty(SYSTEM_PROPERTY_OVERRIDE_BUILD_NUMBER)
            return if (override != null) {
                if (SPECIAL_VALUE_OVERRIDE_BUILD_NUMBER_NULL == override) null else override
            } else {
                System.getenv(SYSTEM_ENV_BUILD_NUMBER)
            }
        }

        /**
         * Strips one trailing slash from the root, appends the product path part and ensures a
         * single trailing slash: "site/" with "/guide" gives "site/guide/".
         */
        private fun buildOgUrlRoot(webRoot: String, currentProduct: ProductProfile): String {
            val ogUrlRootValue = webRoot.removeSuffix("/") + currentProduct.getUserData(BuildDataKeys.ContentSettings.WEB_PATH_PRODUCT_PART)
            val ogUrlRoot = if (!ogUrlRootValue.endsWith("/")) "$ogUrlRootValue/" else ogUrlRootValue
            return ogUrlRoot
        }

        /**
         * Every property whose name starts with "meta-" becomes a raw meta tag named after the
         * rest of the key: meta-author with the value "A & B" gives <meta name="author" content="A
         * &amp; B">. Only the content is escaped, tags are joined with the platform line
         * separator, and the result is an empty string when no such property exists.
         */
        private fun Topic.buildCustomMetaTags() = propertyNames
            .filter { it.startsWith("meta-") }
            .map {
                // Drops the five characters of the "meta-" prefix.
                val metatagName = it.substring(5)
                val metatagContent = StringEscapeUtils.escapeHtml4(getProperty(it))
                """<meta name="$metatagName" content="$metatagContent">"""
            }
            .joinToString(System.lineSeparator())
    }
}
