/*
 * Works out the title that a TOC element shows, as a NebulaTitle. When forToc is set, a toc-title
 * property that resolves to text wins. Invalid elements get "?", and elements without a topic get
 * the base element's name plus its index. Otherwise the title comes from the topic's article,
 * which is looked up first in the help module of an explicit origin and then in the context's help
 * module. Included elements get a second try under the product of the file that contains them.
 * Variable references are resolved and emoji replaced by unicode; the angled topic name is the
 * last fallback.
 */
package nebula.core.config.product

import nebula.core.compiler.renderer.templates.replaceEmojiByUnicode
import nebula.core.config.product.TocElement.NebulaTitle
import nebula.core.config.variables.ValueUtils
import nebula.core.content.article.Article
import nebula.core.model.ModelTagElement
import nebula.core.project.HelpModule
import nebula.util.CapsUtils
import nebula.util.Utils
import nebula.util.readActionIfNeeded

fun TocElement.getTreeNodeName(overridingContext: ProductProfile, forToc: Boolean): NebulaTitle =
    getTreeNodeNameTocBased(overridingContext, forToc) ?: getTreeNodeNameArticleBased(overridingContext)

fun TocElement.getTreeNodeNameTocBased(overridingContext: ProductProfile, forToc: Boolean): NebulaTitle? =
    when {
        // Invalid elements get the placeholder "?" before anything else is tried.
        !isValid -> NebulaTitle("?", true, false, null)

        // a resolved toc-title returns right away; otherwise fall through to the next branches
        forToc && getProperty("toc-title")?.let {
            resolveName(it, overridingContext)
        }?.let {
            return NebulaTitle(it.replaceEmojiByUnicode(), false, true, null)
        } != null -> null

        // Returning null sends the caller to the article-based title, so that path is only reached
        // when topic is non-null. Only elements without a topic get the index form, e.g. the third
        // sub-tag of its parent becomes name + "[2]".
        topic != null -> null

        else -> NebulaTitle(baseElement?.name + "[${indexSelf()}]", true, false, null)
    }

private fun TocElement.getTreeNodeNameArticleBased(overridingContext: ProductProfile): NebulaTitle =
    getArticleOriginalTitle(overridingContext)?.let {
        resolveName(it.title(), overridingContext)?.let { title ->
            return NebulaTitle(title.replaceEmojiByUnicode(), false, false, it.dependsOn())
        }
    } ?: run {

        // Retries with the product found by the container file's name in that file's module. If
        // that product is null, getOriginalTitle yields null and the angled fallback follows.
        if (isIncluded) {

            val containerFile = getContainerFile()
            val moduleForFile = getSolution().getModuleForFile(containerFile)
            val context = moduleForFile?.getProductByFilename(containerFile.name)
            val titleWithDependencies = getArticleOriginalTitle(context)
            if (titleWithDependencies != null) {
                val resolvedName = resolveName(titleWithDependencies.title(), context)
                if (resolvedName != null) {
                    return NebulaTitle(resolvedName.replaceEmojiByUnicode(), false, false, titleWithDependencies.dependsOn())
                }
            }
        }

        // topic is non-null here, because getTreeNodeNameTocBased returns null only for elements
        // with a topic.
        NebulaTitle(Utils.getAngled(topic!!), true, false, null)
    }

private fun TocElement.getArticleOriginalTitle(context: ProductProfile?): ModelTagElement.TitleWithDependencies? =
    getBaseTopic(context)?.getOriginalTitle(context)

private fun TocElement.getBaseTopic(context: ProductProfile?): Article? {

    // An explicit origin is searched first; if it lacks the article, the search falls back to the
    // context's help module.
    val explicitOriginHelpModule = getHelpModuleForSpecifiedOrigin()
    if (explicitOriginHelpModule != null) {
        val module = explicitOriginHelpModule.findArticle(topic)
        if (module != null) {
            return module
        }
    }
    if (context != null) {
        val helpModule = context.helpModule
        if (helpModule != null) {
            return helpModule.findArticle(topic)
        }
    }
    return null
}

private fun TocElement.getHelpModuleForSpecifiedOrigin(): HelpModule? =
    readActionIfNeeded { owner.getHelpModuleForExplicitOrigin(baseElement) }

/**
 * A null context gives null, and blank titles count as missing; the title is taken as written for
 * the context's id.
 */
private fun Article.getOriginalTitle(context: ProductProfile?): ModelTagElement.TitleWithDependencies? =
    context?.let { getTitleWithDependencies(it.id, CapsUtils.CapsModifier.ASWRITTEN) }
        ?.takeIf { !it.title().isNullOrBlank() }

/**
 * Position among the parent's sub-tags, or 0 when there is no base element.
 */
private fun TocElement.indexSelf(): Int {
    val baseElement = baseElement ?: return 0
    return baseElement.parentTag!!.subTags.indexOf(baseElement)
}

/**
 * A blank title becomes the href property for URL elements and null for all other elements.
 */
private fun TocElement.resolveName(title: String?, overridingContext: ProductProfile?): String? =
    resolveVariables(getTitleOrUrlHref(title), overridingContext)

/**
 * Only strings that contain variable references go through ValueUtils.use; other strings are
 * returned unchanged.
 */
private fun resolveVariables(stringValue: String?, context: ProductProfile?): String? =
    if (ValueUtils.hasVariableReferences(stringValue)) ValueUtils.use(stringValue, context)
    else stringValue

private fun TocElement.getTitleOrUrlHref(title: String?): String? =
    if (title.isNullOrBlank()) if (isUrl) getProperty("href") else null else title
