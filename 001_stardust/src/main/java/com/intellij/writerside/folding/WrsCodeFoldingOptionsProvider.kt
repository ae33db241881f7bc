/*
 * Builds a settings page of three checkboxes, each bound by getter and setter lambdas to one flag
 * of the WrsCodeFoldingSettings state. The lambdas run later, when the page loads or applies
 * values.
 */
package com.intellij.writerside.folding

import com.intellij.application.options.editor.CodeFoldingOptionsProvider
import com.intellij.openapi.options.BeanConfigurable
import stardust.util.StardustBundle

/**
 * Adds topic related folding options to the settings panel.
 */
internal class WrsCodeFoldingOptionsProvider :
  BeanConfigurable<WrsCodeFoldingSettings>(WrsCodeFoldingSettings.getInstance(), StardustBundle.message("code.folding.settings.title")), CodeFoldingOptionsProvider {

  /**
   * Labels come from the bundle. Of these flags, collapseXmlProlog is the one
   * TopicSchemaElementFoldingBuilder reads.
   */
  init {
    checkBox(StardustBundle.message("code.folding.settings.fold.topic.root.element"),
             { settings.state.collapseTopicRootElement },
             { settings.state.collapseTopicRootElement = it })

    checkBox(StardustBundle.message("code.folding.settings.fold.xml.prolog"),
             { settings.state.collapseXmlProlog },
             { settings.state.collapseXmlProlog = it })

    checkBox(StardustBundle.message("code.folding.settings.fold.property.elements"),
             { settings.state.collapsePropertyElements },
             { settings.state.collapsePropertyElements = it })
  }

  /**
   * This getter has no backing field, so the init lambdas can use it even though it is declared
   * below them. Each call fetches the service again.
   */
  private val settings: WrsCodeFoldingSettings
    get() = WrsCodeFoldingSettings.getInstance()
}
