/*
 * Implements Renderer only as far as turning a model tree into a string. A Topic renders as the
 * concatenation of its children, and any other element renders through the template registered for
 * its element name. Generation input and start/stop options throw, and collectors are always null.
 */
package com.intellij.writerside.nebula.apidoc.gen

import com.intellij.openapi.externalSystem.service.execution.NotSupportedException
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe

import nebula.core.compiler.ProblemHolder
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.TemplateRegistry
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.tags.Topic
import nebula.core.model.ModelBaseElement

internal class SimpleMdRenderer(val product: ProductProfile) : Renderer {
  val templateRegistry = TemplateRegistry()


  override val generationInput: Nothing
    get() = throw NotSupportedException("Not supported in light renderer")

  override val startStopOptions: Nothing
    get() = throw NotSupportedException("Not supported in light renderer")

  override fun getProductProfile(): ProductProfile = product

  override fun getProblemsAndClear(): ProblemHolder = problemHolder

  /**
   * Each read builds a new ProblemHolder, so problems reported through it are not kept, and
   * getProblemsAndClear also returns a new holder.
   */
  override val problemHolder: ProblemHolder get() = ProblemHolder()

  @NlsSafe
  override fun <T : ModelBaseElement<*>> process(element: T): String {
    val result = if (element is Topic) {
      process(element.children)
    }
    else {
      val tagName = element.getElementName()
      // An element with no template for its name adds an empty string rather than failing.
      templateRegistry.getTemplate<T>(tagName)?.render(this, element) ?: ""
    }

    return result
  }

  override fun <T : ModelBaseElement<*>> process(elements: Collection<T>): String {
    return elements.joinToString(separator = "") { process(it) }
  }

  override fun <T> getCollector(collectorKey: Key<T>): Nothing? {
    return null
  }

  override fun <T : Any> getCollector(collectorKey: Class<T>): Nothing? {
    return null
  }
}
