/*
 * Flattens a model tag tree into plain text by running a TextCollectorVisitor over the element and
 * reading the text it gathered in the buffer it inherits from ModelTextContentVisitor. While
 * walking, the visitor appends interpolated text, heading lines with one # per level, bracketed
 * placeholders for images and videos, and quoted control text. Topic and chapter titles are
 * written as headings before their children are visited, so their Title children are skipped to
 * avoid writing them twice. After the walk, runs of blank lines are collapsed to one empty line.
 */
package com.intellij.writerside.llm

import nebula.core.content.article.tags.Chapter
import nebula.core.content.article.tags.Control
import nebula.core.content.article.tags.Img
import nebula.core.content.article.tags.Title
import nebula.core.content.article.tags.Topic
import nebula.core.content.article.tags.Video
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelTextContentVisitor
import nebula.core.model.ModelTextElement
import nebula.util.CapsUtils
import nebula.util.Utils

class TopicTextCollectorToString(val element: ModelTagElement) {

  /**
   * Each call builds a fresh visitor, so repeated calls walk the whole tree again and start from
   * an empty buffer.
   */
  fun processAndGetText(): String {
    val visitor = TextCollectorVisitor()
    element.accept(visitor)

    return visitor.getProcessedText()
  }

  class TextCollectorVisitor : ModelTextContentVisitor() {
    companion object {
      val MORE_THAN_TWO_LINE_BREAKS: Regex by lazy {
        // A newline followed by one or more lines holding only spaces or tabs; for "a\n \n\nb" the
        // match runs from the first newline through the third, and replacing it with two newlines
        // gives "a\n\nb".
        Regex("\n([ \t]*\n)+", RegexOption.MULTILINE)
      }
    }

    fun getProcessedText(): String {
      return normalizeLineBreaks(collectedText)
    }

    /**
     * Replaces two or more consecutive line breaks (possibly separated by blanks) with one empty line between 2 paragraphs
     */
    private fun normalizeLineBreaks(text: CharSequence): String {
      val normalized = text.replace(MORE_THAN_TWO_LINE_BREAKS, "\n\n")

      MORE_THAN_TWO_LINE_BREAKS.findAll(text).forEach {
        System.err.println("found: ${it.range}: ${it.value}")
      }
      if (text != normalized) {
        System.err.println("Normalized: ")
        System.err.println(text)
        System.err.println(" --> ")
        System.err.println(normalized)
        System.err.println("-----------------------")
      }

      return normalized
    }

    override fun visitTextElement(element: ModelTextElement) {
      // Process interpolation variables for text elements
      val interpolatedText = element.getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope.ALL)
      appendContent(interpolatedText)
    }

    override fun visitChapter(element: Chapter) {
      // A null title adds no heading line, but the chapter's children are still visited below.
      val chapterTitle = element.getCapitalizedTitle(CapsUtils.CapsModifier.ASWRITTEN)
      chapterTitle?.let {
        // Use # to mark chapter titles
        val level = element.level
        addChapterTitle(it, level)
      }
      super.visitChapter(element)
    }

    override fun visitImg(element: Img) {
      addContentLine("[image with alt: ${element.alt}, src: ${element.src}]")
      super.visitImg(element)
    }

    override fun visitVideo(element: Video) {
      addContentLine("[video with src: ${element.src}]")
      super.visitVideo(element)
    }

    override fun visitTopic(element: Topic) {
      val topicTitle = element.getCapitalizedTitle(CapsUtils.CapsModifier.ASWRITTEN)
      topicTitle?.let {
        // Topic titles are fixed at level 1, so they share heading depth with any chapter whose
        // level is 1.
        addChapterTitle(it, 1)
      }

      super.visitTopic(element)
    }

    override fun visitTitle(element: Title) {
      if ((element.parent is Topic) || (element.parent is Chapter)) {
        // already processed in visitTopic and visitChapter
        return
      }
      super.visitTitle(element)
    }

    override fun visitControl(element: Control) {
      // Super is not called, so the control's children are not visited and its text appears once,
      // in double quotes, with no line break after it.
      appendContent("\"${element.textContent}\"")
    }

    private fun addChapterTitle(title: String, level: Int) {
      val chapterPrefix = "#".repeat(level)
      val line = "$chapterPrefix $title"
      addContentLine(line)
    }

    private fun addContentLine(content: String) {
      // The trailing separator makes the next appended text start on its own line.
      appendContent(content + Utils.LINE_SEPARATOR)
    }
  }

}
