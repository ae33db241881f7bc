package com.intellij.writerside.nebula.markdown

import com.intellij.psi.PsiFile
import com.intellij.writerside.nebula.markdown.nodes.BlockQuoteNodeAttributeParser
import com.intellij.writerside.nebula.markdown.nodes.ChapterNodeSplitter
import com.intellij.writerside.nebula.markdown.nodes.DefinitionDefSplitter
import com.intellij.writerside.nebula.markdown.nodes.HtmlBrConverter
import com.intellij.writerside.nebula.markdown.nodes.SnippetNodeSplitter
import com.intellij.writerside.nebula.markdown.parsing.CodeBlockParser
import com.intellij.writerside.nebula.markdown.parsing.HtmlBlockParserFactoryButStopsOnCodeBlocks
import com.intellij.writerside.nebula.markdown.parsing.MathBlockParagraphSplitter
import com.intellij.writerside.nebula.markdown.parsing.MathParserExtension
import com.intellij.writerside.nebula.markdown.positions.IdentifierRepository
import com.intellij.writerside.nebula.markdown.positions.IdentifierRepositoryExtension
import com.intellij.writerside.nebula.markdown.positions.MarkdownAttributeDataExtension
import com.intellij.writerside.nebula.markdown.positions.MarkdownNodeAttributesRepository
import com.intellij.writerside.nebula.markdown.positions.MarkdownNodeAttributesRepository.AttributeData
import com.intellij.writerside.nebula.markdown.positions.PositionMapperExtension
import com.intellij.writerside.nebula.markdown.positions.PositionMapping
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.nebula.util.fastHash
import com.vladsch.flexmark.ext.attributes.AttributesExtension
import com.vladsch.flexmark.ext.attributes.AttributesNode
import com.vladsch.flexmark.ext.definition.DefinitionExtension
import com.vladsch.flexmark.ext.escaped.character.EscapedCharacterExtension
import com.vladsch.flexmark.ext.footnotes.FootnoteExtension
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughSubscriptExtension
import com.vladsch.flexmark.ext.superscript.SuperscriptExtension
import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.ext.yaml.front.matter.YamlFrontMatterExtension
import com.vladsch.flexmark.html.HtmlRenderer
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.data.DataKey
import com.vladsch.flexmark.util.data.DataSet
import com.vladsch.flexmark.util.data.MutableDataSet
import com.vladsch.flexmark.util.misc.Extension
import nebula.core.model.IdGenerator
import nebula.core.project.HelpModule
import nebula.util.Utils
import nebula.util.readActionIfNeeded
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElement
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.jetbrains.annotations.ApiStatus

val HEADING_ID_GENERATOR_MODE = DataKey<IdGenerator>("HEADING_ID_GENERATOR_MODE", IdGenerator.DEFAULT)

internal const val PROLOG = """<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE topic SYSTEM "https://resources.jetbrains.com/writerside/1.0/xhtml-entities.dtd">"""

internal fun TransformedMarkdownCache.generateTransformedMarkdown(
  psiFile: PsiFile, idGenerator: IdGenerator, withPositions: Boolean,
): TransformedMarkdown {
  val id = psiFile.name
  val mdText = psiFile.text
  mdText.fastHash().let { mdTextHash ->
    if (withPositions) {
      findCachedResult(id, mdTextHash)?.let { return@generateTransformedMarkdown it }
    }
    val options = markdownToXmlOptions(
      source = mdText,
      addOldPositionAttributes = false,
      addNewPositionAttributes = withPositions,
      idGenerator = idGenerator
    )
    val positionMapping = if (withPositions) PositionMapping.KEY_POSITION_MAPPING[options] else PositionMapping()
    val identifierRepository = IdentifierRepository.IDENTIFIER_REPOSITORY_KEY[options]
    val attributeDataRepository = MarkdownNodeAttributesRepository.KEY[options]
    val parser = options.newMarkdownParser()

    val ast = parser.parse(mdText)

    val renderer = options.newMarkdownRenderer()
    val renderedXml = renderer.render(ast)
    val metadata = mdText.computeMarkdownMetadata()
    val topicXml = TopicXml.wrapToTopicXml(xmlInside = renderedXml, id = id, metadata = metadata, addProlog = true)
    val result = TransformedMarkdown(id, mdText, topicXml, metadata, ast, positionMapping, identifierRepository, attributeDataRepository)
    if (withPositions) {
      cacheResult(id, mdTextHash, result)
      if (TransformedMarkdownCache.LOG.isDebugEnabled) {
        TransformedMarkdownCache.LOG.debug("PsiFile: ${result.markdownTopicId} ${Utils.identityHashString(psiFile)} -- transformed, originalText: @$mdTextHash")
      }
    }
    return result
  }
}

/**
 * Renders a piece of markdown to multi-root xml with line breaks normalized to `\n`.
 */
fun transformPieceOfMarkdownToMultiRootXml(mdText: String, idGenerator: IdGenerator = IdGenerator.DEFAULT): String {
  val options = markdownToXmlOptions(
    source = mdText,
    addOldPositionAttributes = false,
    addNewPositionAttributes = false,
    idGenerator = idGenerator
  )
  val ast = options.newMarkdownParser().parse(mdText)
  val xmlOfTopic = options.newMarkdownRenderer().render(ast)
  return xmlOfTopic.replace(Regex("\r\n|\r"), "\n")
}

fun DataSet.newMarkdownParser(): Parser = Parser.builder(this)
  .customInlineParserExtensionFactory(MathParserExtension.InlineFactory())
  .customBlockParserFactory(CodeBlockParser.Factory())
  .customBlockParserFactory(HtmlBlockParserFactoryButStopsOnCodeBlocks())
  .postProcessorFactory(MathBlockParagraphSplitter.Factory())
  .postProcessorFactory(SnippetNodeSplitter.Factory())
  .postProcessorFactory(ChapterNodeSplitter.Factory())
  .postProcessorFactory(DefinitionDefSplitter.Factory())
  .postProcessorFactory(BlockQuoteNodeAttributeParser.Factory())
  .postProcessorFactory(HtmlBrConverter.Factory)
  .build()

fun DataSet.newMarkdownRenderer(): HtmlRenderer = HtmlRenderer.builder(this)
  .nodeRendererFactory(::MyNodeRenderer)
  .nodeRendererFactory(::MyListRenderer)
  .nodeRendererFactory(::MyTableRenderer)
  .build()

fun HelpModule.markdownToXmlOptions(
  source: String, addOldPositionAttributes: Boolean = false, addNewPositionAttributes: Boolean = true,
): MutableDataSet {
  val idGenerator = readActionIfNeeded { descriptorOwner.idGenerator }
  return markdownToXmlOptions(
    source = source,
    addOldPositionAttributes = addOldPositionAttributes,
    addNewPositionAttributes = addNewPositionAttributes,
    idGenerator = idGenerator
  )
}

private fun markdownToXmlOptions(
  source: String, addOldPositionAttributes: Boolean,
  addNewPositionAttributes: Boolean, idGenerator: IdGenerator = IdGenerator.DEFAULT,
) = MutableDataSet().also { options ->
  val extensions = listOfNotNull<Extension>(
    FootnoteExtension.create(),
    TablesExtension.create(),
    AttributesExtension.create(),
    DefinitionExtension.create(),
    EscapedCharacterExtension.create(),
    StrikethroughSubscriptExtension.create(),
    SuperscriptExtension.create(),
    YamlFrontMatterExtension.create(),
    if (addOldPositionAttributes) JetMarkdownExt.OriginalElementPosition.create() else null,
    if (addNewPositionAttributes) PositionMapperExtension.create() else null,
    IdentifierRepositoryExtension.create(),
    MarkdownAttributeDataExtension.create(),
    SuppressAttributesExtension.create(),
  )

  if (addNewPositionAttributes) {
    PositionMapping.KEY_POSITION_MAPPING[options] = PositionMapping()
  }
  IdentifierRepository.IDENTIFIER_REPOSITORY_KEY[options] = IdentifierRepository()

  HEADING_ID_GENERATOR_MODE[options] = idGenerator

  options[Parser.EXTENSIONS] = extensions
  options[TablesExtension.MIN_SEPARATOR_DASHES] = 1
  options[TablesExtension.FORMAT_TABLE_MIN_SEPARATOR_DASHES] = 1
  options[HtmlRenderer.HARD_BREAK] = "<lbr/>"
  options[Parser.HTML_BLOCK_DEEP_PARSER] = true
  options[Parser.HTML_BLOCK_DEEP_PARSE_NON_BLOCK] = true
  options[Parser.HTML_BLOCK_DEEP_PARSE_FIRST_OPEN_TAG_ON_ONE_LINE] = true
  options[Parser.HTML_BLOCK_DEEP_PARSE_MARKDOWN_INTERRUPTS_CLOSED] = true
  options[Parser.LISTS_LOOSE_WHEN_HAS_NON_LIST_CHILDREN] = true
  options[Parser.HTML_BLOCK_DEEP_PARSE_BLANK_LINE_INTERRUPTS_PARTIAL_TAG] = false
  options[Parser.SPACE_IN_LINK_URLS] = true
  options[Parser.HTML_BLOCK_TAGS] = listOf(
    "link-summary", "web-summary", "card-summary", "web-file-name",
    "show-structure", "tldr", "summary", "seealso", "category",
    "chunk", "include", "note", "available-only-for", "warning", "tip", "toc",
    "address", "article", "step", "procedure", "aside", "base",
    "basefont", "blockquote", "body", "caption", "center", "col",
    "colgroup", "dd", "details", "dialog", "dir", "div", "dl", "dt", "fieldset",
    "figcaption", "figure", "footer", "form", "frame", "frameset",
    "h1", "h2", "h3", "h4", "h5", "h6", "head", "header", "hr", "html",
    "iframe", "legend", "li", "link", "main", "math", "menu", "menuitem",
    "meta", "nav", "noframes", "ol", "optgroup", "option", "p", "param",
    "section", "source", "table", "tab", "tabs", "tbody", "td", "tfoot", "th",
    "thead", "title", "tr", "track", "ul", "code-block", "compare", "var", "microformat",
    "media-gallery", "media-description", "media", "def", "deflist", "api-doc",
    "api-endpoint", "api-schema", "request", "response", "sample",
    "icon", "primary-label", "secondary-label", "chapter", "contribute-url",
    "inline-frame",
  )
  options[JetMarkdownExt.ORIGINAL_CONTENT] = source
}

inline fun Node?.skipSelfRunForNextSiblings(op: (Node) -> Unit) {
  this?.next?.runForSelfAndSiblings(op)
}

inline fun Node?.runForSelfAndSiblings(op: (Node) -> Unit) {
  var cur = this
  while (cur != null) {
    op(cur)
    cur = cur.next
  }
}

fun MarkdownPsiElement.getFlexmarkAttributes(): Set<AttributeData> = project.withNebula { solution ->
  getFlexmarkAttributes(solution)
}

fun MarkdownPsiElement.getFlexmarkAttributes(solutionWrapper: NebulaHelpSolutionWrapper): Set<AttributeData> =
  solutionWrapper.findOriginalMarkdown(this)
    ?.attributeDataRepository
    ?.findAttributesByNodeOffset(this.textOffset)
  ?: emptySet()

@ApiStatus.Internal
fun MarkdownFile.getFlexmarkAttributesNodes(): List<AttributesNode> = project.withNebula { solution ->
  solution.findArticleForPsiElement(this@getFlexmarkAttributesNodes)
    ?.root
    ?.baseElement
    ?.let { TransformedMarkdown.findOriginalMarkdown(it) }
    ?.ast
    ?.collectAttributesNodes()
    .orEmpty()
}

private fun Document.collectAttributesNodes(): List<AttributesNode> {
  val ret = mutableListOf<AttributesNode>()
  collectAttributesNodesRecursive(document = this, ret)
  // A quote's attributes are taken out of the tree onto the quote, so only the repository holds them.
  ret += AttributesExtension.NODE_ATTRIBUTES[this].values.flatten().filter { it.parent == null }.distinct()
  return ret
}

private fun collectAttributesNodesRecursive(document: Node, ret: MutableList<AttributesNode>) {
  for (node in document.children) {
    collectAttributesNodesRecursive(node, ret)
    (node as? AttributesNode)?.let { ret += it }
  }
}
