/*
 * Turns a project's IDE file templates into template categories and later resolves a descriptor
 * back to template text. Bundled Writerside templates, minus the empty ones, form the default
 * category, with one descriptor per short name listing every extension found. User-defined
 * Writerside templates each become a descriptor in the custom category. The descriptor's
 * categoryId decides how findFileTemplate searches, and each call queries FileTemplateManager
 * afresh.
 */
package com.intellij.writerside.assets.templates.providers.local

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.project.Project
import com.intellij.writerside.assets.templates.TemplateContainer
import com.intellij.writerside.assets.templates.TopicTemplateCategory
import com.intellij.writerside.assets.templates.TopicTemplateCategoryImpl
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import com.intellij.writerside.assets.templates.TopicTemplateDescriptorImpl
import com.intellij.writerside.assets.templates.TopicTemplateProvider
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import stardust.util.StardustBundle.message
import stardust.util.getShortName
import stardust.util.getTextWithReplacedPlaceholders
import stardust.util.isWritersideTemplate

@ApiStatus.Experimental
class LocalFileTemplateProvider : TopicTemplateProvider {
  /**
   * Matched against the full template name, not the short name, so these are dropped before
   * grouping.
   */
  private val EMPTY_TEMPLATES = setOf(
    "Writerside Empty XML Topic",
    "Writerside Empty MD Topic",
  )

  private val providerId = getLocalFileTemplateProviderId()

  override val id: String
    get() = providerId
  @get:Nls
  override val displayName: String
    get() = message("local.topic.template.provider.display.name")

  override fun getTemplateCategories(project: Project): Set<TopicTemplateCategory> {
    val manager = FileTemplateManager.getInstance(project)

    val internalTemplates = manager.internalTemplates

    // Templates sharing a short name merge into one descriptor: two default templates with short
    // name X and extensions a and b yield id X with topicFormats {a, b}.
    val defaultTemplates = internalTemplates.asSequence()
      .filter { it.isDefault && it.isWritersideTemplate }
      .filter { it.name !in EMPTY_TEMPLATES }
      .groupBy { it.getShortName() }
      .map { (name, files) ->
        TopicTemplateDescriptorImpl(
          id = name,
          providerId,
          categoryId = DEFAULT_CATEGORY_ID,
          project = project,
          displayName = name,
          topicFormats = files.map { it.extension }.toSet()
        )
      }
      .toSet()

    val defaultCategory = TopicTemplateCategoryImpl(
      id = DEFAULT_CATEGORY_ID,
      providerId,
      message("topic.template.category.default.name"),
      message("topic.template.category.default.description"),
      TemplateContainer.Precomputed(defaultTemplates)
    )

    // The id is the full template name so findFileTemplate can pass it straight to getTemplate;
    // only the display name is shortened.
    val customFileTemplates = manager.allTemplates.asSequence()
      .filter { !it.isDefault && it.isWritersideTemplate }
      .map { file ->
        TopicTemplateDescriptorImpl(
          id = file.name,
          providerId,
          categoryId = CUSTOM_CATEGORY_ID,
          project = project,
          displayName = file.getShortName(),
          topicFormats = setOf(file.extension)
        )
      }
      .toSet()

    val customCategory = TopicTemplateCategoryImpl(
      id = CUSTOM_CATEGORY_ID,
      providerId,
      message("topic.template.category.custom.name"),
      message("topic.template.category.custom.description"),
      TemplateContainer.Precomputed(customFileTemplates)
    )

    // A linked set keeps the default category first; it is returned even when empty, while the
    // custom one appears only if it has templates.
    val result = linkedSetOf<TopicTemplateCategory>()
    result += defaultCategory
    if (customFileTemplates.isNotEmpty()) result += customCategory

    return result
  }

  override fun getText(descriptor: TopicTemplateDescriptor, topicFormat: String): String? {
    val template = findFileTemplate(descriptor, topicFormat)
    return template?.text
  }

  override fun getText(
    descriptor: TopicTemplateDescriptor,
    topicFormat: String,
    parameters: Map<String, String>,
  ): String? {
    val template = findFileTemplate(descriptor, topicFormat)
    // Null when no template matches; placeholders are filled from parameters only on a found
    // template.
    return template?.getTextWithReplacedPlaceholders(parameters)
  }

  private fun findFileTemplate(descriptor: TopicTemplateDescriptor, topicFormat: String): FileTemplate? {
    val name = descriptor.id
    val type = descriptor.categoryId

    return when (type) {
      DEFAULT_CATEGORY_ID -> {
        val manager = FileTemplateManager.getInstance(descriptor.project)

        // One default descriptor covers several files, so the extension picks the file for the
        // requested format; find takes the first match.
        manager.internalTemplates.find {
          it.isWritersideTemplate && it.isDefault && it.getShortName() == name && it.extension == topicFormat
        }
      }

      CUSTOM_CATEGORY_ID -> {
        val manager = FileTemplateManager.getInstance(descriptor.project)
        // topicFormat is not checked here; each custom descriptor holds a single format.
        manager.getTemplate(name)
      }

      else -> null
    }
  }

  companion object {
    const val DEFAULT_CATEGORY_ID = "default"
    const val CUSTOM_CATEGORY_ID = "custom"
  }
}
