/*
 * Gives each project one in-memory PSI file per property bundle, so a bundle's contents can be
 * treated as a Properties file. Files are built on first request and reused for the same bundle
 * name.
 */
package stardust.project.navigation

import com.intellij.lang.Language
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.util.containers.ContainerUtil
import com.intellij.writerside.nebula.propmaps.IPropmapModel

@Service(Service.Level.PROJECT)
class SyntheticPropertyBundlePsiFilesService(private val project: Project) {
  /**
   * Keys and values are held weakly, so an unused file can be collected and is then rebuilt on the
   * next request.
   */
  private val cachedPsiFiles = ContainerUtil.createConcurrentWeakKeyWeakValueMap<String, PsiFile>()

  fun bundleAsPsi(bundle: IPropmapModel.IPropertyBundle): PsiFile =
    cachedPsiFiles.computeIfAbsent(bundle.bundleName) {
      // Falls back to plain text when no language with the Properties id is registered.
      val propertiesLang: Language = Language.findLanguageByID("Properties") ?: PlainTextLanguage.INSTANCE
      PsiFileFactory.getInstance(project).createFileFromText(it, propertiesLang, bundle.formatAsPropertiesFile())
    }

  private fun IPropmapModel.IPropertyBundle.formatAsPropertiesFile(): String =
    listProperties().joinToString(separator = System.lineSeparator()) { "${it.key}=${it.value}" }

  companion object {
    /**
     * An extension shortcut that fetches the project service and delegates to it.
     */
    fun IPropmapModel.IPropertyBundle.bundleAsPsi(project: Project): PsiFile =
      project.service<SyntheticPropertyBundlePsiFilesService>().bundleAsPsi(this)
  }
}
