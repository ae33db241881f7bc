/*
 * Defines the visitor base for the documentation model, covering article tags, configuration
 * descriptors, product and build-script entries, properties and API-doc tags. Every visit method
 * has a default body that forwards the element to a more general visit method, ending at
 * visitElement, which does nothing. A subclass overrides only the kinds it handles, and every
 * other kind falls through the chain to the nearest overridden ancestor. The class keeps no state,
 * so one instance can be reused across elements. Only one default ends anywhere but visitElement,
 * and that is visitElement itself, whose empty body stops the chain.
 */
package nebula.core.model

import com.intellij.psi.xml.XmlTagChild
import com.intellij.writerside.nebula.apidoc.tags.ApiDocBase
import com.intellij.writerside.nebula.apidoc.tags.ApiDocEndpointTag
import com.intellij.writerside.nebula.apidoc.tags.ApiDocInternalEndpointTag
import com.intellij.writerside.nebula.apidoc.tags.ApiDocRequestTag
import com.intellij.writerside.nebula.apidoc.tags.ApiDocResponseTag
import com.intellij.writerside.nebula.apidoc.tags.ApiDocSchemaTag
import com.intellij.writerside.nebula.apidoc.tags.ApiDocTag
import com.intellij.writerside.nebula.apidoc.tags.ApiParamGroupTag
import nebula.core.config.buildscript.Artifact
import nebula.core.config.buildscript.ProductScript
import nebula.core.config.descriptor.CacheSettings
import nebula.core.config.descriptor.HelpModuleDependency
import nebula.core.config.descriptor.HelpModuleProperties
import nebula.core.config.descriptor.IconCache
import nebula.core.config.descriptor.Ihp
import nebula.core.config.descriptor.Images
import nebula.core.config.descriptor.InstanceGroupsDescriptorEntry
import nebula.core.config.descriptor.KeymapCache
import nebula.core.config.descriptor.OpenApi
import nebula.core.config.descriptor.Product
import nebula.core.config.descriptor.PropBundleCache
import nebula.core.config.descriptor.Settings
import nebula.core.config.descriptor.Snippets
import nebula.core.config.descriptor.SourceDescriptor
import nebula.core.config.descriptor.Topics
import nebula.core.config.descriptor.VideoCache
import nebula.core.config.product.ProductProfile
import nebula.core.config.product.TocElement
import nebula.core.config.variables.Variables
import nebula.core.content.article.tags.A
import nebula.core.content.article.tags.Anchor
import nebula.core.content.article.tags.B
import nebula.core.content.article.tags.CardSummary
import nebula.core.content.article.tags.Category
import nebula.core.content.article.tags.Chapter
import nebula.core.content.article.tags.Code
import nebula.core.content.article.tags.CodeBlock
import nebula.core.content.article.tags.Compare
import nebula.core.content.article.tags.Control
import nebula.core.content.article.tags.Def
import nebula.core.content.article.tags.Deflist
import nebula.core.content.article.tags.Emphasis
import nebula.core.content.article.tags.Font
import nebula.core.content.article.tags.Format
import nebula.core.content.article.tags.I
import nebula.core.content.article.tags.Icon
import nebula.core.content.article.tags.If
import nebula.core.content.article.tags.Img
import nebula.core.content.article.tags.LabelUsage
import nebula.core.content.article.tags.LegacyResourceTag
import nebula.core.content.article.tags.Li
import nebula.core.content.article.tags.LinkSummary
import nebula.core.content.article.tags.ListTag
import nebula.core.content.article.tags.NoIndex
import nebula.core.content.article.tags.Note
import nebula.core.content.article.tags.P
import nebula.core.content.article.tags.Path
import nebula.core.content.article.tags.Procedure
import nebula.core.content.article.tags.Property
import nebula.core.content.article.tags.ResourceTag
import nebula.core.content.article.tags.S
import nebula.core.content.article.tags.SeeAlso
import nebula.core.content.article.tags.Shortcut
import nebula.core.content.article.tags.ShowStructure
import nebula.core.content.article.tags.Step
import nebula.core.content.article.tags.Sub
import nebula.core.content.article.tags.Summary
import nebula.core.content.article.tags.Sup
import nebula.core.content.article.tags.Tab
import nebula.core.content.article.tags.Table
import nebula.core.content.article.tags.Tabs
import nebula.core.content.article.tags.Td
import nebula.core.content.article.tags.Tip
import nebula.core.content.article.tags.Title
import nebula.core.content.article.tags.Tldr
import nebula.core.content.article.tags.Tooltip
import nebula.core.content.article.tags.Topic
import nebula.core.content.article.tags.Tr
import nebula.core.content.article.tags.U
import nebula.core.content.article.tags.UiPath
import nebula.core.content.article.tags.Var
import nebula.core.content.article.tags.Video
import nebula.core.content.article.tags.Warning
import nebula.core.content.article.tags.WebFileName
import nebula.core.content.article.tags.WebSummary
import nebula.core.content.article.tags.startingPage.CustomGroup
import nebula.core.content.article.tags.startingPage.Group
import nebula.core.content.article.tags.startingPage.LinkCollection
import nebula.core.content.article.tags.startingPage.section.SectionStartingPage
import nebula.core.content.categories.Categories
import nebula.core.content.properties.Prop
import nebula.core.content.properties.PropMap
import nebula.core.content.properties.PropMaps

/**
 * Abstract although it declares no abstract members, so a subclass may override nothing. Such a
 * visitor compiles and runs, but every visit ends in the empty visitElement.
 */
abstract class ModelVisitor {
    /**
     * Root of every delegation chain. The empty body means a plain ModelVisitor neither acts on an
     * element nor moves on to its children; RecursiveModelVisitor overrides this method to add the
     * move to children. The type parameter lets one override receive text, entity-ref, placeholder
     * and tag elements alike, whatever XmlTagChild kind backs them.
     */
    open fun <T : XmlTagChild> visitElement(element: ModelBaseXmlElement<T>) {}
    /**
     * Text, entity-ref and placeholder elements go straight to visitElement and skip
     * visitTagElement. An override of visitTagElement therefore never sees them; only an override
     * of visitElement, or of these three methods, does.
     */
    open fun visitTextElement(element: ModelTextElement) = visitElement(element)
    open fun visitEntityRefElement(element: ModelEntityRefElement) = visitElement(element)
    open fun visitPlaceholderElement(element: ModelPlaceholderElement) = visitElement(element)
    /**
     * Shared fallback for tag kinds. Most specific methods below forward here, so one override of
     * this method handles every tag kind that has no more specific override. For example, a
     * visitor that overrides only visitTagElement receives P, Table and Product elements through
     * it.
     */
    open fun visitTagElement(element: ModelTagElement) = visitElement(element)
    open fun visitA(element: A) = visitTagElement(element)
    open fun visitAnchor(element: Anchor) = visitTagElement(element)
    open fun visitArtifact(element: Artifact) = visitTagElement(element)
    open fun visitB(element: B) = visitTagElement(element)
    open fun visitCacheSettings(element: CacheSettings) = visitTagElement(element)
    open fun visitCategory(element: Category) = visitTagElement(element)
    open fun visitIconCache(element: IconCache) = visitTagElement(element)
    open fun visitKeymapCache(element: KeymapCache) = visitTagElement(element)
    open fun visitPropBundleCache(element: PropBundleCache) = visitTagElement(element)
    open fun visitVideoCache(element: VideoCache) = visitTagElement(element)
    open fun visitCategories(element: Categories) = visitTagElement(element)
    open fun visitChapter(element: Chapter) = visitTagElement(element)
    open fun visitCode(element: Code) = visitTagElement(element)
    open fun visitCodeBlock(element: CodeBlock) = visitTagElement(element)
    open fun visitCompare(element: Compare) = visitTagElement(element)
    open fun visitControl(element: Control) = visitTagElement(element)
    open fun visitDef(element: Def) = visitTagElement(element)
    open fun visitDeflist(element: Deflist) = visitTagElement(element)
    open fun visitEmphasis(element: Emphasis) = visitTagElement(element)
    open fun visitFont(element: Font) = visitTagElement(element)
    open fun visitFormat(element: Format) = visitTagElement(element)
    open fun visitGroup(element: Group) = visitTagElement(element)
    /**
     * Two-step chain: visitCustomGroup forwards to visitGroup, which forwards to visitTagElement.
     * An override of visitGroup therefore also receives CustomGroup elements unless
     * visitCustomGroup is overridden as well. The call compiles only because CustomGroup is a
     * subtype of Group.
     */
    open fun visitCustomGroup(element: CustomGroup) = visitGroup(element)
    open fun visitHelpModuleDependency(element: HelpModuleDependency) = visitTagElement(element)
    open fun visitHelpModuleProperties(element: HelpModuleProperties) = visitTagElement(element)
    open fun visitI(element: I) = visitTagElement(element)
    open fun visitIf(element: If) = visitTagElement(element)
    open fun visitIhp(element: Ihp) = visitTagElement(element)
    open fun visitImg(element: Img) = visitTagElement(element)
    open fun visitLi(element: Li) = visitTagElement(element)
    open fun visitLinkCollection(element: LinkCollection) = visitTagElement(element)
    open fun visitListTag(element: ListTag) = visitTagElement(element)
    /**
     * Include elements route here rather than through visitElement directly, so tag-level handling
     * sees them unless this method is overridden.
     */
    open fun visitIncludeTagElement(element: ModelIncludeTagElement) = visitTagElement(element)
    open fun visitNoIndex(element: NoIndex) = visitTagElement(element)
    open fun visitNote(element: Note) = visitTagElement(element)
    open fun visitP(element: P) = visitTagElement(element)
    open fun visitPath(element: Path) = visitTagElement(element)
    open fun visitProcedure(element: Procedure) = visitTagElement(element)
    open fun visitProduct(element: Product) = visitTagElement(element)
    open fun visitProductProfile(element: ProductProfile) = visitTagElement(element)
    open fun visitProductScript(element: ProductScript) = visitTagElement(element)
    open fun visitProp(element: Prop) = visitTagElement(element)
    open fun visitProperty(element: Property) = visitTagElement(element)
    open fun visitPropMap(element: PropMap) = visitTagElement(element)
    open fun visitPropMaps(element: PropMaps) = visitTagElement(element)
    open fun visitResourceTag(element: ResourceTag) = visitTagElement(element)
    /**
     * The legacy and current resource tags have separate methods that both go straight to
     * visitTagElement. An override of visitResourceTag does not receive LegacyResourceTag
     * elements.
     */
    open fun visitLegacyResourceTag(element: LegacyResourceTag) = visitTagElement(element)
    open fun visitS(element: S) = visitTagElement(element)
    open fun visitSectionStartingPage(element: SectionStartingPage) = visitTagElement(element)
    open fun visitSeeAlso(element: SeeAlso) = visitTagElement(element)
    open fun visitSettings(element: Settings) = visitTagElement(element)
    open fun visitShortcut(element: Shortcut) = visitTagElement(element)
    open fun visitShowStructure(element: ShowStructure) = visitTagElement(element)
    open fun visitSourceDescriptor(element: SourceDescriptor) = visitTagElement(element)
    /**
     * Images, Snippets, OpenApi and Topics all pass through visitSourceDescriptor. One override
     * there covers all four descriptor kinds before the chain goes on to visitTagElement.
     */
    open fun visitImages(element: Images) = visitSourceDescriptor(element)
    open fun visitSnippets(element: Snippets) = visitSourceDescriptor(element)
    /**
     * InstanceGroupsDescriptorEntry skips visitSourceDescriptor and goes straight to
     * visitTagElement, so an override of visitSourceDescriptor does not see it.
     */
    open fun visitInstanceGroups(element: InstanceGroupsDescriptorEntry) = visitTagElement(element)
    open fun visitOpenApi(element: OpenApi) = visitSourceDescriptor(element)
    open fun visitTopics(element: Topics) = visitSourceDescriptor(element)
    open fun visitStep(element: Step) = visitTagElement(element)
    open fun visitSub(element: Sub) = visitTagElement(element)
    open fun visitSummary(element: Summary) = visitTagElement(element)
    /**
     * Card, link and web summaries forward to visitSummary. Overriding visitSummary therefore
     * catches plain Summary elements and all three variants, unless a variant has its own
     * override.
     */
    open fun visitCardSummary(element: CardSummary) = visitSummary(element)
    open fun visitLinkSummary(element: LinkSummary) = visitSummary(element)
    open fun visitWebSummary(element: WebSummary) = visitSummary(element)
    open fun visitSup(element: Sup) = visitTagElement(element)
    open fun visitTab(element: Tab) = visitTagElement(element)
    open fun visitTable(element: Table) = visitTagElement(element)
    open fun visitTabs(element: Tabs) = visitTagElement(element)
    open fun visitTd(element: Td) = visitTagElement(element)
    open fun visitTip(element: Tip) = visitTagElement(element)
    open fun visitTitle(element: Title) = visitTagElement(element)
    open fun visitTldr(element: Tldr) = visitTagElement(element)
    /**
     * TOC entries from the product configuration share this visitor with article tags. A visitor
     * meant only for article content will also receive configuration elements in visitTagElement
     * if it overrides only that method.
     */
    open fun visitTocElement(element: TocElement) = visitTagElement(element)
    open fun visitTooltip(element: Tooltip) = visitTagElement(element)
    open fun visitTopic(element: Topic) = visitTagElement(element)
    open fun visitTr(element: Tr) = visitTagElement(element)
    open fun visitU(element: U) = visitTagElement(element)
    open fun visitUiPath(element: UiPath) = visitTagElement(element)
    open fun visitVar(element: Var) = visitTagElement(element)
    open fun visitVariables(element: Variables) = visitTagElement(element)
    open fun visitVideo(element: Video) = visitTagElement(element)
    open fun visitWarning(element: Warning) = visitTagElement(element)
    open fun visitWebFileName(element: WebFileName) = visitTagElement(element)
    open fun visitApiDocBase(element: ApiDocBase) = visitTagElement(element)
    /**
     * Endpoint and schema tags forward to visitApiDocBase, so an override there handles both. The
     * remaining API-doc methods below, including the internal endpoint tag, go straight to
     * visitTagElement and do not reach visitApiDocBase.
     */
    open fun visitApiDocEndpointTag(element: ApiDocEndpointTag) = visitApiDocBase(element)
    open fun visitApiDocSchemaTag(element: ApiDocSchemaTag) = visitApiDocBase(element)
    /**
     * Internal endpoint tags are not routed through visitApiDocBase, unlike visitApiDocEndpointTag
     * above. Code that needs to see every endpoint kind must override this method as well.
     */
    open fun visitApiDocInternalEndpointTag(element: ApiDocInternalEndpointTag) = visitTagElement(element)
    open fun visitApiDocRequestTag(element: ApiDocRequestTag) = visitTagElement(element)
    open fun visitApiDocResponseTag(element: ApiDocResponseTag) = visitTagElement(element)
    open fun visitApiParamGroupTag(element: ApiParamGroupTag) = visitTagElement(element)
    /**
     * Unlike most methods, this one and visitIcon name their parameter after the type rather than
     * element. This matters for callers that pass arguments by name.
     */
    open fun visitApiDocTag(apiDocTag: ApiDocTag) = visitTagElement(apiDocTag)
    open fun visitIcon(icon: Icon) = visitTagElement(icon)
    /**
     * The primary and secondary kinds nested in LabelUsage each forward directly to
     * visitTagElement. There is no shared LabelUsage method, so handling both requires overriding
     * both methods or visitTagElement.
     */
    open fun visitPrimaryLabelUsage(element : LabelUsage.PrimaryLabelUsage) = visitTagElement(element)
    open fun visitSecondaryLabelUsage(element : LabelUsage.SecondaryLabelUsage) = visitTagElement(element)
}
