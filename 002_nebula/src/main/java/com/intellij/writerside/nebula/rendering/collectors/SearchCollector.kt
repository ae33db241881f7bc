/*
 * Builds search records from rendered articles. process takes each topic of a non-synthetic
 * article that has a non-blank web name and walks its model tree with a fresh Visitor. The Visitor
 * feeds text, subtitles, anchors and labels into a RecordsAccumulator, calling push, nextRecord
 * and pop on it around topics, chapters, procedures and tldr blocks. The records of each visit are
 * appended to one shared list under its lock, and getRecords hands out a snapshot of that list.
 */
package com.intellij.writerside.nebula.rendering.collectors

import com.intellij.psi.xml.XmlTagChild
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiParam
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiRequestParamGroup
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiResponse
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendCallback
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendCallbacksGroup
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendJson
import com.intellij.writerside.nebula.apidoc.tags.ApiDocEndpointTag
import com.intellij.writerside.nebula.apidoc.tags.ApiParamGroupTag
import kotlinx.collections.immutable.toImmutableList
import nebula.core.compiler.renderer.Renderer
import nebula.core.config.product.ProductProfile
import nebula.core.config.product.computeFullUrl
import nebula.core.content.article.Article
import nebula.core.content.article.tags.Chapter
import nebula.core.content.article.tags.CodeBlock
import nebula.core.content.article.tags.Def
import nebula.core.content.article.tags.Deflist
import nebula.core.content.article.tags.Img
import nebula.core.content.article.tags.LabelUsage
import nebula.core.content.article.tags.Li
import nebula.core.content.article.tags.ListTag
import nebula.core.content.article.tags.P
import nebula.core.content.article.tags.Procedure
import nebula.core.content.article.tags.Property
import nebula.core.content.article.tags.Sortable
import nebula.core.content.article.tags.Step
import nebula.core.content.article.tags.Tab
import nebula.core.content.article.tags.Td
import nebula.core.content.article.tags.Title
import nebula.core.content.article.tags.Tldr
import nebula.core.content.article.tags.Topic
import nebula.core.content.article.tags.Tr
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.search.index.SearchRecord
import nebula.util.i18n.NebulaBundle

class SearchCollector(val renderer: Renderer) : SimpleCollector {

  /**
   * Shared by all process calls; every read and write holds this list's monitor, so topics may be
   * processed concurrently.
   */
  private val allRecords = mutableListOf<Record>()

  override fun process(element: ModelBaseElement<*>) {
    // Only a Topic owned by an Article yields records; any other element returns at once.
    val topic = element as? Topic ?: return
    val article = topic.owner as? Article ?: return
    if (article.isSynthetic) {
      return
    }
    val product = renderer.getProductProfile()
    val generationInput = renderer.generationInput
    // An article whose web name is missing or blank gets no URL and so adds no records.
    val matchingWebName = generationInput.findWebName(article.name)?.takeIf { it.isNotBlank() } ?: return
    val topicUrl = product.computeFullUrl(matchingWebName)
    val visitor = Visitor(article, product, topicUrl)
    topic.accept(visitor)
    // A topic's records are appended only after its whole tree has been visited, so they stay
    // together in the list.
    synchronized(allRecords) {
      allRecords.addAll(visitor.records)
    }
  }

  /**
   * Taken under the same lock as process, so it never sees a half-appended batch; later process
   * calls do not alter the returned list.
   */
  fun getRecords(): List<SearchRecord> = synchronized(allRecords) { allRecords.toImmutableList() }

  data class Record(
    override val title: String,
    override val subtitle: String?,
    override val content: String,
    override val topic: Article,
    override val instance: ProductProfile,
    override val url: String,
    override val primaryLabel: String?,
    override val secondaryLabels: Set<String>,
  ) : SearchRecord

  /**
   * One instance per topic; the accumulator starts with the article title resolved for this
   * product's id and with the topic's full URL.
   */
  private class Visitor(val article: Article, product: ProductProfile, topicUrl: String) : ModelVisitor() {
    private val accumulator = RecordsAccumulator(article, product, article.getTitleWithDependencies(product.id).title(), topicUrl)
    /**
     * Nesting depth for the messages that visitChildren passes to log.
     */
    private var logIndent = 0

    /**
     * Every read calls flush on the accumulator before returning its records, so read this once
     * the traversal has finished.
     */
    val records: List<Record>
      get() {
        accumulator.flush()
        return accumulator.records
      }

    override fun <T : XmlTagChild> visitElement(element: ModelBaseXmlElement<T>) {
      // The !! throws if a node has no text content; an empty string adds nothing.
      val content = element.textContent!!
      if (content.isNotEmpty()) {
        accumulator.addText(content)
      }
    }

    override fun visitTagElement(element: ModelTagElement) {
      // seealso and web-summary subtrees are skipped whole, text included.
      if (IGNORED_TAGS.contains(element.elementName)) {
        return
      }
      visitChildren(element)
    }

    /**
     * With inReverseOrder the children are visited from last to first; visitDeflist sets it for a
     * descending sort.
     */
    private fun visitChildren(element: ModelTagElement, inReverseOrder: Boolean = false) {
      val indices = if (inReverseOrder) {
        element.children.indices.reversed()
      } else {
        element.children.indices
      }
      log("<${element.elementName}>")
      ++logIndent
      for (i in indices) {
        element.children[i].accept(this)
      }
      --logIndent
      log("</${element.elementName}>")
    }

    /**
     * Topic, chapter and procedure each open a record scope; a paragraph or step ends with a
     * newline after its children.
     */
    override fun visitTopic(element: Topic) = visitChapterLike(element)
    override fun visitChapter(element: Chapter) = visitChapterLike(element)
    override fun visitProperty(element: Property) = accumulator.addText(element.value)
    override fun visitP(element: P) = visitParagraphLike(element)
    override fun visitProcedure(element: Procedure) = visitChapterLike(element)
    override fun visitStep(element: Step) = visitParagraphLike(element)

    override fun visitTitle(element: Title) {
      val parent = element.parent
      // A title directly under def or topic is not used as a subtitle: def titles come out through
      // emitBoldTitle, and the topic title is already the accumulator's title.
      when (parent?.elementName) {
        "def", "topic" -> return
      }
      accumulator.setSubtitle(element.textContent)
      log("chapterTitle = ${element.textContent}")
    }

    override fun visitTldr(element: Tldr) {
      // A tldr gets its own pushed scope with no subtitle and the article name as anchor, and is
      // popped once its children are visited.
      accumulator.push()
      accumulator.setSubtitle(null)
      accumulator.setAnchor(article.name)
      visitTagElement(element)
      accumulator.pop()
    }

    private fun visitChapterLike(element: ModelTagElement) {
      // nextRecord runs after push and the children run before pop, so all text from this
      // element's subtree is added between those two calls.
      accumulator.push()
      accumulator.nextRecord(element)
      visitTagElement(element)
      accumulator.pop()
    }

    private fun visitParagraphLike(element: ModelTagElement) {
      visitTagElement(element)
      accumulator.addNewline()
    }

    override fun visitImg(element: Img) {
      // Images add only their alt text, and only when it is set.
      val alt = element.getProperty("alt")
      if (alt != null) {
        accumulator.addText(alt)
      }
    }

    override fun visitPrimaryLabelUsage(element: LabelUsage.PrimaryLabelUsage) {
      accumulator.handlePrimaryLabel(element)
    }

    override fun visitSecondaryLabelUsage(element: LabelUsage.SecondaryLabelUsage) {
      accumulator.handleSecondaryLabel(element)
    }

    private fun getLiMarker(li: Li): String {
      // An item whose parent is not a ListTag gets "-"; otherwise the list style chooses a marker
      // from the item's index.
      val listStyle = (li.parent as? ListTag)?.listStyle ?: return "-"
      return listStyle.getItemMarker(li.index())
    }

    override fun visitLi(element: Li) {
      // With the default marker an item's text starts with "- ".
      accumulator.addText(getLiMarker(element) + " ")
      visitTagElement(element)
    }

    private fun emitBoldTitle(element: ModelTagElement, suffix: String = "") {
      // Nothing is added when the element has no title. The tags go through addTextHtml and the
      // title through addText; a def titled Port gives <b>Port</b> : followed by its body.
      element.title?.let {
        accumulator.addTextHtml("<b>")
        accumulator.addText(it)
        accumulator.addTextHtml("</b>" + suffix)
      }
    }

    override fun visitDeflist(element: Deflist) {
      visitChildren(element, inReverseOrder = element.sortType == Sortable.SortType.DESCENDING)
    }

    override fun visitDef(element: Def) {
      emitBoldTitle(element, " : ")
      visitTagElement(element)
    }

    override fun visitTr(element: Tr) {
      visitParagraphLike(element)
    }

    override fun visitTd(element: Td) {
      // The leading space keeps neighbouring cells apart; visitTr ends the row with a newline.
      accumulator.addText(" ")
      super.visitTd(element)
    }

    override fun visitTab(element: Tab) {
      emitBoldTitle(element, " ")
      visitParagraphLike(element)
    }

    override fun visitCodeBlock(element: CodeBlock) {
      element.content?.let {
        // trimIndent strips the common leading indent, and a newline closes the block.
        accumulator.addTextFormatted(it.trimIndent() + "\n")
      }
    }

    override fun visitApiDocEndpointTag(element: ApiDocEndpointTag) {
      // The endpoint summary is added before the superclass visits the tag's children.
      element.pathItem.result?.let(this::visitEndpoint)
      super.visitApiDocEndpointTag(element)
    }

    override fun visitApiParamGroupTag(element: ApiParamGroupTag) {
      // Only request groups and responses produce text here; a missing result or a param, callback
      // or callback group adds nothing.
      val value = element.frontendObject.result ?: return
      when (value) {
        is FrontendApiParam -> {}
        is FrontendApiRequestParamGroup -> visitRequest(value)
        is FrontendApiResponse -> visitResponse(value)
        is FrontendCallback, is FrontendCallbacksGroup -> {}
      }
    }

    private fun visitEndpoint(ep: ApiPathItem) {
      // The result is the path method text, followed by ": description " when a description is
      // present.
      val text = StringBuilder(ep.pathMethod.toString())
      ep.description?.html?.let {
        text.append(": $it ")
      }
      accumulator.addTextFormatted(text.toString())
    }

    private fun visitRequest(req: FrontendApiRequestParamGroup) {
      // Starts with the localized request title and a colon, then the header if any, then the
      // described contents.
      val text = StringBuilder(NebulaBundle.message("api.doc.request.chapter.title") + ": ")
      req.header?.let {
        text.append("$it ")
      }
      describeContentsTo(req, text)
      accumulator.addTextFormatted(text.toString())
    }

    private fun visitResponse(res: FrontendApiResponse) {
      val text = StringBuilder()
      // A 404 response described as Not found starts "404 Not found " before its contents.
      text.append(res.statusCode.toString() + " ")
      res.description?.let {
        text.append("$it ")
      }
      describeContentsTo(res, text)
      accumulator.addText(text.toString())
    }

    private fun visitCallbacks(callbacksGroup: FrontendCallbacksGroup) {
      val text = StringBuilder()
      for (callback in callbacksGroup.callbacks) {
        text.append("${callback.method} ${callback.url} ")
        for (param in callback.contents) {
          text.append("$param $param ")
        }
      }
      accumulator.addText(text.toString())
    }

    private fun describeContentsTo(json: FrontendJson, text: StringBuilder) {
      // Callbacks and callback groups have no contents, so they, like a null contents list, return
      // without appending anything.
      val contents = when (json) {
        is FrontendApiParam -> json.contents
        is FrontendApiRequestParamGroup -> json.contents
        is FrontendApiResponse -> json.contents
        is FrontendCallback -> null
        is FrontendCallbacksGroup -> null
      } ?: return
      // Each parameter whose description is not blank is wrapped in pre tags and followed by a
      // newline.
      contents.asSequence()
        .mapNotNull { describeApiParam(it).takeIf(String::isNotBlank) }
        .map { "<pre>$it</pre>\n" }
        .forEach(text::append)
    }

    private fun describeApiParam(param: FrontendApiParam): String {
      val sb = StringBuilder()

      // Depth 0 writes a Content-type line with the name and then the type; deeper levels indent
      // three spaces per level, so a child at depth 2 becomes a newline, six spaces, then "id:
      // integer".
      fun walk(sb: StringBuilder, param: FrontendApiParam, depth: Int) {
        // Nested parameters deeper than this are not described
        if (depth > 8) {
          return
        }
        if (depth == 0) {
          sb.append("\nContent-type: ${param.name}\n${param.typeName}")
        } else {
          sb.append("\n${"   ".repeat(depth)}")
          sb.append("${param.name}: ${param.typeName}")
        }
        param.description?.let { description ->
          sb.append(" $description")
        }
        param.contents?.forEach {
          walk(sb, it, depth + 1)
        }
      }
      walk(sb, param, 0)
      // Adds a final newline after the last nested line.
      sb.append("\n")
      return sb.toString()
    }

    private fun log(msg: String) {}
  }

  companion object {
    /**
     * Compared against elementName in visitTagElement.
     */
    private val IGNORED_TAGS: Set<String> = setOf(
      "seealso",
      "web-summary"
    )
  }
}
