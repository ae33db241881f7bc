/*
 * Turns topic model elements into Markdown for llms.txt output. Each element is rendered through
 * the LlmsTxtTemplateRegistry template for its element name, and that template receives this
 * renderer. Elements that are not XML elements, or that have no template, render as an empty
 * string along with their whole subtree. render is the entry that also tidies blank lines. The
 * constructor reads keymap layouts and registers a TitlesCollector unless precomputed titles are
 * requested.
 */
package nebula.core.compiler.renderer.article

import com.intellij.writerside.nebula.keymaps.ILayout
import nebula.core.compiler.GenerationInput
import nebula.core.compiler.ProblemHolder
import nebula.core.compiler.renderer.AbstractRenderer
import nebula.core.compiler.renderer.templates.LlmsTxtTemplateRegistry
import nebula.core.config.product.ProductProfile
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement
import nebula.core.project.HelpSolution
import nebula.util.readActionIfNeeded
import nebula.util.startup.StarterStopper

/**
 * Renderer that converts topic content into Markdown for llms.txt output.
 */
class LlmsTxtRenderer @JvmOverloads constructor(
  helpSolution: HelpSolution,
  val product: ProductProfile,
  generationInput: GenerationInput,
  startStopOptions: StarterStopper.StartStopOptions,
  usePrecomputedTitles: Boolean = false
) : AbstractRenderer(product, generationInput, ProblemHolder.forStartStopOptions(startStopOptions, product)) {

  /**
   * Null when the product has no keymap; read through readActionIfNeeded.
   */
  val layouts: Map<String, ILayout>?

  init {
    layouts = readActionIfNeeded {
      product.productKeymap?.layouts
    }
    // Only when usePrecomputedTitles is false is a TitlesCollector registered.
    if (!usePrecomputedTitles) {
      addCollector(TitlesCollector(this))
    }
  }

  private val templateRegistry = LlmsTxtTemplateRegistry()

  override val startStopOptions = startStopOptions

  override fun <T : ModelBaseElement<*>> process(element: T) = when (element) {
    is ModelBaseXmlElement<*> -> renderToMarkdown(element)
    else -> ""
  }

  /**
   * Results are concatenated with no separator, and skipped elements contribute nothing.
   */
  override fun <T : ModelBaseElement<*>> process(elements: Collection<T>): String {
    val builder = StringBuilder()

    elements.forEach { element ->
      when (element) {
        is ModelBaseXmlElement<*> -> builder.append(renderToMarkdown(element))
        else -> {}
      }
    }

    return builder.toString()
  }

  /**
   * Blank-line cleanup happens only on this path; the process overloads return raw template
   * output.
   */
  fun render(element: ModelTagElement?): String {
    if (element == null) return ""

    val content = renderToMarkdown(element)
    return removeUnnecessaryBlankLines(content)
  }

  private fun <T : ModelBaseXmlElement<*>> renderToMarkdown(element: T): String {
    val elementName = element.elementName
    val template = templateRegistry.getTemplate(elementName) ?: return ""

    return template.renderToMarkdown(this@LlmsTxtRenderer, element)
  }

  /**
   * Outside code fences, lines are trimmed and runs of blank lines collapse to one; inside fences,
   * lines are kept verbatim. For example, "# A", "", "", "text" yields "# A\n\ntext\n". A fence or
   * heading is only recognized when its marker starts at column zero.
   */
  private fun removeUnnecessaryBlankLines(content: String): String {
    val lines = content.lineSequence()
    var printedNewline = false
    var insideCodeBlock = false
    val builder = StringBuilder()

    lines.forEach { line ->
      if (insideCodeBlock) {
        if (line.startsWith(CODE_BLOCK_MARKER)) {
          insideCodeBlock = false
          // Only the closing fence is right-trimmed; the lines inside keep their trailing spaces.
          builder.append(line.trimEnd()).append('\n')
        } else {
          builder.append(line).append('\n')
        }
      } else {
        if (line.startsWith(CODE_BLOCK_MARKER)) {
          insideCodeBlock = true
          builder.append(line).append('\n')
          // Resetting the flag lets the first blank line after the code block survive.
          printedNewline = false
        } else if (line.startsWith(CHAPTER_MARKER)) {
          builder.append(line).append('\n').append('\n')
          // The heading already emitted its blank line, so marking it here swallows any blank
          // lines that follow.
          printedNewline = true
        } else if (line.isNotBlank()) {
          builder.append(line.trim()).append('\n')
          printedNewline = false
        } else {
          if (!printedNewline) {
            builder.append('\n')
            printedNewline = true
          }
        }
      }
    }

    return builder.toString()
  }

  companion object {
    private const val CODE_BLOCK_MARKER = "```"
    private const val CHAPTER_MARKER = "#"
  }
}
