/*
 * Helpers around the plugin's file templates: creating files from them and naming them. The
 * plugin's own templates are named "Writerside <name> <MD|XML> Topic"; the prefix and the type
 * marker are left out where a template is shown to the user.
 */
package stardust.util

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.util.Properties
import nebula.core.model.IdGenerator

private val LOG: Logger = Logger.getInstance("#stardust.util.FileTemplateUtil")

private const val WRITERSIDE_MARKER = "Writerside "
private val TYPE_MARKERS = listOf(" MD ", " XML ")
private const val TOPIC_SUFFIX = " Topic"

/**
 * Extensions of the templates that produce topics: Markdown and XML topics.
 */
private val TOPIC_TEMPLATE_EXTENSIONS = setOf("md", "topic")

/**
 * Creates the file [fileName] in [folder] from the internal or user template named [templateName],
 * the template's extension giving the file's suffix. The template's variables take the IDE's default
 * template properties, then the given [properties].
 *
 * @return the new file, or null when there is no folder, no such template, or the file cannot be
 * created (for example because it exists already).
 */
fun createFileFromTemplate(
  folder: VirtualFile?,
  fileName: String,
  templateName: String,
  project: Project,
  properties: Map<String, String>?,
): VirtualFile? {
  if (folder == null) return null
  val manager = FileTemplateManager.getInstance(project)
  val template = manager.findInternalTemplate(templateName) ?: manager.getTemplate(templateName)
  if (template == null) {
    LOG.warn("No file template named '$templateName'")
    return null
  }
  val allProperties = Properties().apply {
    putAll(manager.defaultProperties)
    properties?.forEach { (name, value) -> setProperty(name, value) }
  }
  return runWriteAction {
    val directory = PsiManager.getInstance(project).findDirectory(folder) ?: return@runWriteAction null
    try {
      (FileTemplateUtil.createFromTemplate(template, fileName, allProperties, directory) as? PsiFile)?.virtualFile
    }
    catch (e: Exception) {
      LOG.warn("Cannot create '$fileName' in ${folder.path} from template '$templateName'", e)
      null
    }
  }
}

/**
 * The template name without the "Writerside " prefix, as shown in lists of templates, e.g.
 * "Empty MD Topic" for "Writerside Empty MD Topic".
 */
fun String.extractShortTemplateName(): String = removePrefix(WRITERSIDE_MARKER)

/**
 * The template name without the "Writerside " prefix and the MD/XML type marker, e.g. "How to Topic"
 * for "Writerside How to MD Topic", so the Markdown and XML variants of a template get one name.
 */
fun FileTemplate.getNameWithoutWritersideMarkers(): String {
  var result = name.removePrefix(WRITERSIDE_MARKER)
  TYPE_MARKERS.forEach { marker -> result = result.replace(marker, " ") }
  return result.trim()
}

/**
 * The shortest name of the template: without the Writerside markers and the trailing " Topic",
 * e.g. "How to" for both "Writerside How to MD Topic" and "Writerside How to XML Topic". A name
 * that would be left blank stays whole.
 */
fun FileTemplate.getShortName(): String =
  getNameWithoutWritersideMarkers().removeSuffix(TOPIC_SUFFIX).ifBlank { name }

/**
 * The template's text with its variables replaced by the given values; variables without a value
 * stay as they are.
 */
fun FileTemplate.getTextWithReplacedPlaceholders(parameters: Map<String, String>): String {
  val properties = Properties()
  parameters.forEach { (name, value) -> properties.setProperty(name, value) }
  return FileTemplateUtil.mergeTemplate(properties, text)
}

/**
 * Whether the template makes topics: a Markdown or XML topic template that is not one of the hidden
 * API documentation templates; among the bundled templates only the plugin's own ("Writerside ...")
 * count.
 */
val FileTemplate.isWritersideTemplate: Boolean
  get() = extension in TOPIC_TEMPLATE_EXTENSIONS &&
          name !in Writerside.hiddenFileTemplates &&
          (!isDefault || name.startsWith(WRITERSIDE_MARKER))

/**
 * A file name made from a topic title, the way ids of any script are made: e.g. "How to: install"
 * gives "how-to-install".
 */
fun convertTitleToFilename(title: String): String = IdGenerator.LowerCaseDashesInternational.generateId(title)
