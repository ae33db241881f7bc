package com.intellij.writerside.nebula.rendering.collectors

import com.intellij.writerside.nebula.rendering.collectors.SearchCollector.Record
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article
import nebula.core.content.article.tags.LabelUsage
import nebula.core.content.article.tags.Topic
import nebula.core.model.ModelTagElement

internal class RecordsAccumulator(
  private val topic: Article,
  private val instance: ProductProfile,
  private val title: String,
  private val topicUrl: String,
) {
  val records: List<Record> get() = recordsMut
  private val recordsMut = mutableListOf<Record>()
  private var subtitle: String? = null
  private var anchor: String? = null
  private val fragments = mutableListOf<String>()
  private var primaryLabel: String? = null
  private val secondaryLabels = mutableSetOf<String>()
  private var next: RecordsAccumulator? = null


  /**
   * Adds a raw text chunk to the current record buffer. Collapses consecutive whitespace
   * occurrences into a single space. This produces a compact textual form suitable for
   * search indexing by merging multiple whitespace runs into one ASCII space.
   */
  fun addText(textChunk: String) {
    // While a nested accumulator exists, every call is forwarded to the innermost one, so only it
    // buffers text.
    next?.let { return it.addText(textChunk) }

    var text = textChunk
    // Leading whitespace is dropped when the buffer is empty or already ends in whitespace,
    // avoiding doubled spaces across chunks.
    if (fragments.lastOrNull()?.lastOrNull()?.isWhitespace() != false && (text.firstOrNull()?.isWhitespace() == true)) {
      text = text.trimStart()
    }
    text = text.replace(Regex("\\s+"), " ")
    addTextFormatted(text)
  }

  fun addTextFormatted(formatted: String) {
    next?.let { return it.addTextFormatted(formatted) }

    // Plain text is escaped before joining HTML fragments; addTextHtml takes markup as is.
    val escaped = formatted.replace("<", "&lt;").replace(">", "&gt;")
    addTextHtml(escaped)
  }

  fun addTextHtml(htmlText: String) {
    if (htmlText.isEmpty()) {
      return
    }
    next?.let { return it.addTextHtml(htmlText) }

    fragments.add(htmlText)
  }

  fun addNewline() {
    next?.let { return it.addNewline() }

    // Replaces trailing whitespace of the last fragment with one newline; does nothing on an empty
    // buffer.
    fragments.lastOrNull()?.let { lastItem ->
      fragments[fragments.lastIndex] = lastItem.trimEnd() + "\n"
    }
  }

  fun setSubtitle(newTitle: String?) {
    next?.let { return it.setSubtitle(newTitle) }

    subtitle = newTitle?.trim()
  }

  fun setAnchor(anchor: String) {
    next?.let { return it.setAnchor(anchor) }
    this.anchor = anchor
  }

  fun handlePrimaryLabel(element: LabelUsage.PrimaryLabelUsage) {
    next?.let { return it.handlePrimaryLabel(element) }
    primaryLabel = element.ref?.trim()?.takeIf { it.isNotEmpty() }
  }

  fun handleSecondaryLabel(element: LabelUsage.SecondaryLabelUsage) {
    next?.let { return it.handleSecondaryLabel(element) }
    element.ref?.trim()?.let { label ->
      if (label.isNotEmpty()) {
        secondaryLabels.add(label)
      }
    }
  }

  fun nextRecord(anchor: ModelTagElement?) {
    next?.let { return it.nextRecord(anchor) }

    // A topic anchor maps to the topic name, which nextRecord later treats as the bare topic URL
    // without a fragment.
    if (anchor is Topic) {
      this.anchor = topic.name
      this.subtitle = null
    } else {
      this.anchor = anchor?.id
      this.subtitle = anchor?.title
    }
  }

  fun flush() {
    next?.let { return it.flush() }

    // Emits the pending record, then clears the anchor so later text without a new anchor is not
    // indexed.
    nextRecord()
    anchor = null
  }

  /**
   * Finalizes the current in-progress record: joins the buffered fragments (`fragments`)
   * into a single string and, if an anchor is set, splits it into chunks below the
   * search threshold.
   *
   * Each chunk becomes a `Record` with the title, current subtitle, topic, owner, topic URL
   * (including the anchor fragment unless the anchor is the topic itself) and labels.
   * The new records are inserted at the front of `recordsMut`.
   * The current fragment list is always cleared.
   */
  fun nextRecord() {
    next?.let { return it.nextRecord() }

    val fullContent = fragments.joinToString("")
    val subtitle = this.subtitle
    // Without an anchor the buffered text is discarded, not recorded.
    if (anchor != null) {
      val chunks = RecordSplitter(fullContent, ALGOLIA_THRESHOLD).splitToChunks()
      // Inserting at index 0 keeps each new batch ahead of earlier ones, so records end up in
      // reverse emission order.
      recordsMut.addAll(0, chunks.map {
        Record(
          title = this@RecordsAccumulator.title,
          subtitle = subtitle,
          content = it,
          topic = this@RecordsAccumulator.topic,
          instance = this@RecordsAccumulator.instance,
          url = if (anchor != this@RecordsAccumulator.topic.name) "${this@RecordsAccumulator.topicUrl}#$anchor" else this@RecordsAccumulator.topicUrl,
          primaryLabel = this@RecordsAccumulator.primaryLabel.takeUnless { it.isNullOrBlank() },
          secondaryLabels = this@RecordsAccumulator.secondaryLabels
        )
      })
    }
    fragments.clear()
  }

  fun push() {
    next?.let { return it.push() }

    this.next = RecordsAccumulator(
      topic = topic,
      instance = instance,
      title = title,
      topicUrl = topicUrl
    ).also {
      // The nested accumulator inherits subtitle and anchor so its text lands in the current
      // section.
      it.subtitle = subtitle
      it.anchor = anchor
    }
  }

  fun pop(reverse: Boolean = false) {
    // Only the deepest nested accumulator is popped per call; the reverse flag is not passed down.
    next?.let { if (it.next != null) return it.pop() }
    next?.let {
      it.flush()
      it.records.let { _records ->
        if (reverse) _records.reversed() else _records
      }.let { recordsMut.addAll(it) }
      this.next = null
    }
  }
}
