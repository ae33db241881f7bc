/*
 * File view provider that gives one document two PSI trees: Markdown as the base language and HTML
 * as the template data language. createFile builds each tree. Only Markdown trees of files
 * accepted by isWritersideTopicFile are marked to be parsed with TopicMarkdownFlavour.
 */
package stardust.markdown.flavour

import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.html.HTMLLanguage
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import org.intellij.plugins.markdown.lang.MarkdownElementTypes
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.intellij.plugins.markdown.lang.parser.MarkdownParserManager
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import stardust.markdown.isWritersideTopicFile

class TopicMarkdownFileViewProvider(manager: PsiManager,
  virtualFile: VirtualFile,
  eventSystemEnabled: Boolean)
  : MultiplePsiFilesPerDocumentFileViewProvider(manager, virtualFile, eventSystemEnabled), TemplateLanguageFileViewProvider {
  override fun getBaseLanguage(): Language = MarkdownLanguage.INSTANCE
  override fun getTemplateDataLanguage(): Language = HTMLLanguage.INSTANCE

  /**
   * Built on first use and reused, so getLanguages always returns the same two-element set.
   */
  private val myLanguagesSet: Set<Language> by lazy { setOf(baseLanguage, templateDataLanguage) }
  override fun getLanguages() = myLanguagesSet

  /**
   * The copy is built on the given file with the event system disabled.
   */
  override fun cloneInner(fileCopy: VirtualFile): MultiplePsiFilesPerDocumentFileViewProvider = TopicMarkdownFileViewProvider(manager, fileCopy, false)

  override fun createFile(lang: Language): PsiFile? = createMarkdownFile(lang)?.also { file ->
    if (lang == MarkdownLanguage.INSTANCE && virtualFile.isWritersideTopicFile(manager.project))
      // The flavour is stored as user data on the Markdown file, so its parser reads the topic
      // flavour instead of the default one.
      file.putUserData(MarkdownParserManager.FLAVOUR_DESCRIPTION, TopicMarkdownFlavour)
  }

  private fun createMarkdownFile(lang: Language): PsiFile? = if (lang == baseLanguage) MarkdownFile(this)
  else {
    // Languages other than the base language use their registered parser definition. If none is
    // registered, no file is created.
    val definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang)
    val file = definition?.createFile(this)
    if (lang === templateDataLanguage && file is PsiFileImpl)
      // Marks the HTML tree's content element type as MARKDOWN_TEMPLATE_DATA.
      file.contentElementType = MarkdownElementTypes.MARKDOWN_TEMPLATE_DATA
    file
  }
}
