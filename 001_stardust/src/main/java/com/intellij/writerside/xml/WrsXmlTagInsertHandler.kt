/*
 * Completes an XML tag name picked from the lookup by building a live template that adds the tag's
 * required attributes and then a tail chosen by the typed completion character. handleInsert first
 * finds the freshly inserted tag in the PSI. It then hands a tag without any end token to
 * customInsertIncompleteTag, or, when Tab is pressed on a finished tag, renames its end tag. The
 * template is always filled in the same order: required attributes, then addTail, which may go
 * through completeTagTail and insertSubTags to nest required children and closing tags. Subclasses
 * supply extra children through customAdditionalSubTags and tune closing through
 * tagsRequireClosure and leafTags.
 */
package com.intellij.writerside.xml

import com.intellij.application.options.CodeStyle
import com.intellij.application.options.editor.WebEditorOptions
import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.XmlTagInsertHandler
import com.intellij.codeInsight.daemon.impl.quickfix.EmptyExpression
import com.intellij.codeInsight.editorActions.XmlEditUtil
import com.intellij.codeInsight.editorActions.XmlTagNameSynchronizer
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupItem
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.MacroCallNode
import com.intellij.codeInsight.template.macro.CompleteMacro
import com.intellij.codeInsight.template.macro.CompleteSmartMacro
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings
import com.intellij.psi.formatter.xml.XmlCodeStyleSettings
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTokenType
import com.intellij.xml.XmlElementDescriptor
import com.intellij.xml.XmlExtension
import com.intellij.xml.XmlTagRuleProvider
import com.intellij.xml.actions.GenerateXmlTagAction
import com.intellij.xml.impl.schema.XmlElementDescriptorImpl
import com.intellij.xml.util.XmlUtil
import stardust.markdown.isInjectedIntoMarkdownTopic

/**
 * Completes XML tags, inserting required attributes, required sub-tags and closing tags.
 */
abstract class WrsXmlTagInsertHandler : XmlTagInsertHandler() {
  /**
   * Tag names that completeTagTail closes at the top level even when optional attributes could
   * still be typed; matched against tag.name.
   */
  protected open val tagsRequireClosure: Set<String> = emptySet()
  /**
   * Tag names whose tail is built with firstLevel false, so no required sub-tags are inserted and
   * closing does not depend on whether attributes are possible.
   */
  protected open val leafTags: Set<String> = emptySet()

  /**
   * Supplies the children that insertSubTags writes inside a newly completed tag; an empty list
   * inserts nothing, and the caret lands between the open and close tags instead.
   */
  protected abstract fun customAdditionalSubTags(
    context: XmlTag, descriptor: XmlElementDescriptor
  ): List<XmlElementDescriptor>

  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    val project = context.project
    val editor = context.editor
    val startOffset = context.startOffset
    val topEditor = InjectedLanguageEditorUtil.getTopLevelEditor(editor)
    val topLevelDoc = topEditor.document
    // A Ref is used because the element is found inside the lambda below and read after it.
    val currentElementRef = Ref.create<PsiElement>()
    // A space is inserted for a moment so that the committed PSI sees the typed name as a finished
    // token at startOffset; it is deleted right after, and tag-name syncing keeps running while
    // the document changes.
    XmlTagNameSynchronizer.runWithoutCancellingSyncTagsEditing(topLevelDoc) {
      val completionOffset = editor.caretModel.offset
      editor.document.insertString(completionOffset, " ")
      PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      currentElementRef.set(context.file.findElementAt(startOffset))
      editor.document.deleteString(completionOffset, completionOffset + 1)
    }

    // Strict lookup, so the tag enclosing the found token is returned rather than the token
    // itself.
    val tag = PsiTreeUtil.getContextOfType(
      currentElementRef.get(), XmlTag::class.java, true
    )
    if (tag == null) return

    // Only Enter keeps its character; every other completion character is consumed by the template
    // built below.
    if (context.completionChar != '\r') {
      context.setAddCompletionChar(false)
    }
    // A tag with neither '>' nor '/>' is still open, so its attributes and tail get generated; a
    // complete tag only reacts to Tab.
    if (XmlUtil.getTokenOfType(tag, XmlTokenType.XML_TAG_END) == null &&
      XmlUtil.getTokenOfType(
        tag, XmlTokenType.XML_EMPTY_ELEMENT_END
      ) == null
    ) {
      customInsertIncompleteTag(context.completionChar, editor, tag)
    } else if (context.completionChar == '\t') {
      customReplaceSelection(context, editor)
    }

    // With Space an attribute template may now be active, and processing the tail would type the
    // space into it.
    if (context.completionChar == ' ' && TemplateManager.getInstance(project)
        .getActiveTemplate(editor) != null
    ) return

    LookupItem.handleCompletionChar(
      editor, item, context.completionChar
    ).processTail(editor, editor.caretModel.offset)
  }

  private fun customInsertIncompleteTag(completionChar: Char, editor: Editor, tag: XmlTag) {
    // The original file's tag is preferred over the completion copy; when neither has a
    // descriptor, nothing is inserted.
    val descriptor = CompletionUtil.getOriginalElement(tag)?.descriptor
                     ?: tag.descriptor ?: return
    val project = editor.project
    val templateManager = TemplateManager.getInstance(project)
    val template = templateManager.createTemplate("", "")
    template.setToIndent(true)
    template.setToReformat(false)

    var containingFile = tag.containingFile
    addRequiredAttributes(
      template, descriptor, tag,
      containingFile
    )
    // True only when addTail opened an empty attribute-name variable, which the listener below
    // follows with a completion popup.
    val chooseAttributeName = addTail(
      template, completionChar, descriptor, tag
    )

    templateManager.startTemplate(
      editor, template, object : TemplateEditingAdapter() {
        override fun templateFinished(template: Template, brokenOff: Boolean) {
          // An attribute was started without a name, so offer completion for it
          if (chooseAttributeName && !brokenOff && project != null) {
            AutoPopupController.getInstance(project).scheduleAutoPopup(editor)
          }
        }
      }
    )
  }

  private fun closeTag(tag: XmlTag)
      : String {
    // Follows the XML code style, e.g. "<br />" when a space inside empty tags is set and "<br/>"
    // otherwise.
    val needsSpace = CodeStyle.getSettings(tag.containingFile)
      .customSettings<XmlCodeStyleSettings>().XML_SPACE_INSIDE_EMPTY_TAG
    return if (needsSpace) " />" else "/>"
  }

  private fun addTail(template: Template, completionChar: Char, descriptor: XmlElementDescriptor, tag: XmlTag): Boolean {
    val webEditorOptions = WebEditorOptions.getInstance()

    // Typing '>' after "div" with auto-closing on gives "<div>|</div>", the caret sitting at the
    // end variable between the two tags.
    if (completionChar == '>') {
      template.addTextSegment(">")
      template.addEndVariable()
      if (webEditorOptions.isAutomaticallyInsertClosingTag) {
        descriptor.getName(tag)?.let {
          template.addTextSegment("</")
          template.addTextSegment(it)
          template.addTextSegment(">")
        }
      }
    } else if (completionChar == '/') {
      template.addTextSegment(closeTag(tag))
    } else if (completionChar == ' ' && template.segmentsCount == 0) {
      if (webEditorOptions.isAutomaticallyStartAttribute) {
        val attributesDescriptors = descriptor.getAttributesDescriptors(tag)
        if (attributesDescriptors.isNotEmpty()) {
          val containingFile = tag.containingFile
          completeAttribute(template, containingFile)
          return true
        }
      }
    } else if (completionChar == '\u0000' || completionChar == '\n' || completionChar == '\t') {
      // If a rule provider demands an attribute and the tag has none yet, an empty attribute is
      // started in place of closing the tag.
      if (needAtLeastOneAttribute(tag) && webEditorOptions.isAutomaticallyStartAttribute) {
        val attributes = tag.attributes
        if (attributes.isEmpty() && template.segmentsCount == 0) {
          val containingFile = tag.containingFile
          completeAttribute(template, containingFile)
          return true
        }
      }
      val containingFile = tag.containingFile
      // Leaf tags pass firstLevel false, so they close like nested tags and never get sub-tags.
      completeTagTail(template, descriptor, containingFile, tag, !leafTags.contains(descriptor.getName(tag)))
    }
    return false
  }

  private fun needAtLeastOneAttribute(tag: XmlTag): Boolean {
    // Returns true as soon as any rule of any registered provider asks for at least one attribute.
    for (ruleProvider in XmlTagRuleProvider.EP_NAME.extensionList) {
      for (rule in ruleProvider.getTagRule(tag)) {
        if (rule.needAtLeastOneAttribute(tag)) {
          return true
        }
      }
    }
    return false
  }

  private fun canHaveAttributes(
    descriptor: XmlElementDescriptor, context: XmlTag
  ): Boolean {
    val attributes = descriptor.getAttributesDescriptors(context)
    // Required attributes that are missing are left out of the count only when they will be
    // inserted anyway. Example: 3 declared and 2 missing required gives 1 > 0, so true; with the
    // option off, any declared attribute makes it true.
    var required = 0
    if (WebEditorOptions.getInstance().isAutomaticallyInsertRequiredAttributes) {
      for (attribute in attributes) {
        if (attribute.isRequired && context.getAttribute(attribute.name) == null) {
          required++
        }
      }
    }
    return attributes.size - required > 0
  }

  private fun customShouldBeClosedOnCompletion(tag: XmlTag): Boolean {
    return tagsRequireClosure.contains(tag.name)
  }

  private fun completeTagTail(
    template: Template, descriptor: XmlElementDescriptor, file: PsiFile, context: XmlTag, firstLevel: Boolean
  ) {
    // A tag is completed when the extension allows it and it is nested, has no attributes left to
    // type, or is listed in tagsRequireClosure; a top-level tag with optional attributes therefore
    // stays open.
    val completeIt = XmlExtension.getExtension(file).shouldCompleteTag(context) &&
        (!firstLevel || !(canHaveAttributes(
          descriptor, context
        )) || customShouldBeClosedOnCompletion(context))

    // The descriptor's content type picks the tail: 0 self-closes; 3 writes '>' with sub-tags or a
    // variable and then the end tag; -1 adds nothing; any other value writes '>' and closes only
    // when sub-tags went in or completeIt holds.
    when (descriptor.contentType) {
      0 -> {
        if (completeIt) {
          template.addTextSegment(closeTag(context))
        }
      }
      3 -> {
        if (completeIt) {
          template.addTextSegment(">")
          if (firstLevel) {
            // Without sub-tags the caret ends between the open and close tags.
            if (!insertSubTags(template, file, context, descriptor)) {
              template.addEndVariable()
            }
          } else {
            addLineBreakIfMarkdown(template, file)
            // Nested tags get a completion variable for their content instead of further sub-tags.
            template.addVariable(MacroCallNode(CompleteMacro()), true)
          }
          addTagEnd(template, descriptor, context)
        }
      }
      -1 -> {}
      else -> {
        template.addTextSegment(">")
        // insertSubTags runs only at the first level; inserted sub-tags force the end tag even
        // when completeIt is false.
        val requiredSubTagsAdded = firstLevel && insertSubTags(template, file, context, descriptor)
        if (requiredSubTagsAdded || completeIt) {
          template.addEndVariable()
          addTagEnd(template, descriptor, context)
        }
      }
    }
  }

  private fun insertSubTags(template: Template, file: PsiFile, context: XmlTag, descriptor: XmlElementDescriptor): Boolean {
    // With the option off, false is returned and the caller places the end variable itself.
    if (!WebEditorOptions.getInstance().isAutomaticallyInsertRequiredSubTags) return false
    val subTags = customAdditionalSubTags(context, descriptor)

    if (subTags.isEmpty()) return false

    // Reformatting is turned on so the nested children are indented.
    template.setToReformat(true)
    for (subTag in subTags) {
      if (subTag == null) {
        template.addTextSegment("<")
        template.addVariable(MacroCallNode(CompleteSmartMacro()), true)
      } else {
        var qname = subTag.name
        if (subTag is XmlElementDescriptorImpl) {
          // The child is qualified with the context's prefix for its namespace, e.g. prefix "x"
          // gives "<x:item".
          val prefixByNamespace = context.getPrefixByNamespace(subTag.namespace)
          if (StringUtil.isNotEmpty(prefixByNamespace)) {
            qname = prefixByNamespace + ":" + subTag.name
          }
        }
        addLineBreakIfMarkdown(template, file)
        template.addTextSegment("<$qname")
        // No tag exists yet for the child, so every required attribute is written; the recursion
        // uses firstLevel false, which limits nesting to one level.
        addRequiredAttributes(template, subTag, null, file)
        completeTagTail(template, subTag, file, context, false)
      }
    }
    // A final break keeps the parent's end tag off the last child's line.
    addLineBreakIfMarkdown(template, file)
    return true
  }

  private fun addLineBreakIfMarkdown(template: Template, file: PsiFile) {
    if (file is XmlFile && file.isInjectedIntoMarkdownTopic)
      template.addTextSegment("\n")
  }

  protected fun defaultRequiredSubTags(context: XmlTag, descriptor: XmlElementDescriptor):
      List<XmlElementDescriptor> {
    // For "compare" the required children are listed twice, e.g. [a, b] becomes [a, b, a, b]; null
    // entries are dropped.
    return when (context.name) {
      "compare" -> GenerateXmlTagAction.getRequiredSubTags(descriptor).filterNotNull().twice()
      else -> GenerateXmlTagAction.getRequiredSubTags(descriptor).filterNotNull()
    }
  }

  protected fun XmlElementDescriptor.childDescriptors(context: XmlTag, vararg names: String):
      List<XmlElementDescriptor> {
    // Keeps only the child descriptors whose names are given, in the descriptor's own order.
    return this.getElementsDescriptors(context).filter { names.contains(it.name) }.toList()
  }

  private fun addTagEnd(template: Template, descriptor: XmlElementDescriptor, context: XmlTag) {
    template.addTextSegment("</${descriptor.getName(context)}>")
  }

  private fun customReplaceSelection(context: InsertionContext, editor: Editor) {
    // Tab on a closed tag: after committing, the end tag's name is replaced with the start tag's
    // name, e.g. "<new>…</old>" becomes "<new>…</new>".
    PsiDocumentManager.getInstance(context.project).commitAllDocuments()
    val caretOffset = editor.caretModel.offset
    val otherTag = PsiTreeUtil.getParentOfType(
      context.file.findElementAt(caretOffset),
      XmlTag::class.java
    ) ?: throw IllegalStateException()
    val endTagStart = XmlUtil.getTokenOfType(
      otherTag, XmlTokenType.XML_END_TAG_START
    )
    if (endTagStart != null) {
      val nameElement = endTagStart.nextSibling!!
      val elementType = nameElement.node.elementType
      // Replaced only when the token after "</" is a name token.
      if (elementType === XmlTokenType.XML_NAME) {
        val sOffset = nameElement.textRange.startOffset
        val eOffset = nameElement.textRange.endOffset
        editor.document.deleteString(sOffset, eOffset)
        editor.document.insertString(sOffset, otherTag.getName())
      }
    }
    // The caret moves one character past its offset before the end-tag rename.
    editor.caretModel.moveToOffset(caretOffset + 1)
    editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
    editor.selectionModel.removeSelection()
  }

  private fun addRequiredAttributes(
    template: Template,
    descriptor: XmlElementDescriptor, tag: XmlTag?, containingFile: PsiFile
  ) {
    // tag is null for children not yet in the document, so getAttributeValue below gives null and
    // every inserted attribute gets a variable.
    val attributes = descriptor.getAttributesDescriptors(tag)
    if (WebEditorOptions.getInstance().isAutomaticallyInsertRequiredAttributes) {
      val extension = XmlExtension.getExtension(containingFile)
      for (attributeDecl in attributes) {
        val attributeName = attributeDecl.getName(tag)
        val defaultShouldBeInserted = extension.shouldBeInserted(attributeDecl)

        // Writerside extensions may request additional attributes to be inserted
        val extendedExtension = extension as? com.intellij.writerside.xml.WrsXmlExtension
        // A WrsXmlExtension can add attributes beyond those the default extension asks for; either
        // answer is enough to insert one.
        val customShouldBeInserted =
          extendedExtension?.shouldBeInserted(descriptor, attributeDecl, tag) == true
        val shouldBeInserted = defaultShouldBeInserted || customShouldBeInserted
        if (shouldBeInserted) {
          val presenter = extension.getAttributeValuePresentation(
            tag, attributeName, XmlEditUtil.getAttributeQuote(containingFile)
          )
          // A missing attribute gets name=, the quote prefix, an editable variable and the
          // postfix.
          if (tag?.getAttributeValue(attributeName) == null) {
            template.addTextSegment(" $attributeName=" + presenter.prefix)
            template.addVariable(
              if (presenter.showAutoPopup()) MacroCallNode(CompleteMacro()) else EmptyExpression(), true
            )
            template.addTextSegment(presenter.postfix)
          } else if (attributeDecl.isFixed && attributeDecl.getDefaultValue() != null) {
            template.addTextSegment(
              " " + attributeName + "=" + presenter.prefix + attributeDecl.getDefaultValue() + presenter.postfix
            )
          }
        }
      }
    }
  }

  private fun completeAttribute(template: Template, file: PsiFile) {
    // Produces a space, a name variable with completion, then ="|" with the caret inside the
    // quotes.
    template.addTextSegment(" ")
    template.addVariable(MacroCallNode(CompleteMacro()), true)
    template.addTextSegment("=" + XmlEditUtil.getAttributeQuote(file))
    template.addEndVariable()
    template.addTextSegment(XmlEditUtil.getAttributeQuote(file))
  }

  companion object {
    @Suppress("NOTHING_TO_INLINE")
    private inline fun <reified T : CustomCodeStyleSettings> CodeStyleSettings.customSettings(): T {
      return this.getCustomSettings(T::class.java)
    }

    @JvmStatic
    protected fun <T> List<T>.twice(): List<T> {
      var result = ArrayList<T>()
      result.addAll(this)
      result.addAll(this)
      return result
    }
  }
}
