/*
 * Quick fix that appends a topic to the end of a product instance's tree root inside one undoable
 * write command. When the topic's origin module differs from the instance's help module, the new
 * tree element also records that origin.
 */
package com.intellij.writerside.intentions

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import stardust.project.content.article.model.Article
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle

class AddTopicToInstanceQuickFix(val topic: Article.ArticleProxy, val instance: ProductProfile) : LocalQuickFix {
  override fun getName(): String = StardustBundle.message("quick.fix.add.to.instance.name", instance.name, instance.id)

  override fun getFamilyName(): String = StardustBundle.message("quick.fix.add.to.instance.family")

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // Taken before the write command as the root's child count, so the topic goes after the last
    // existing child; with no root it is 0.
    val lastIndexInTree = instance.root?.children?.size ?: 0

    // Global undo lets the insertion be undone as a single step.
    WriteCommandAction.writeCommandAction(project)
      .withGlobalUndo()
      .withGroupId(null)
      .withName(StardustBundle.message("quick.fix.add.to.instance.name", instance.name, instance.id))
      .compute<TocElement?, RuntimeException> {
        val createdElement: TocElement? = instance.addChild(topic, lastIndexInTree)

        val currentModule = instance.helpModule
        val originModuleName = topic.originModuleName

        // The origin is set only when a child was created and the topic names an origin module
        // unlike the current one; a null `helpModule` also counts as different.
        if (createdElement != null && originModuleName != null && currentModule?.name != originModuleName) {
          createdElement.modify { createdElement.origin.stringValue = originModuleName }
        }

        return@compute createdElement
      }
  }
}
