/*
 * Finds the OpenAPI model that belongs to the XML tag around a completion position. getApiDocModel
 * climbs from the element to its tag and reads the openapi-path attribute. If the tag lacks it, an
 * api-endpoint or api-webhook tag falls back to the enclosing api-doc tag. A value containing a
 * slash is resolved against the edited file's folder; a bare name is matched among the module's
 * designated API files. Both routes return whatever model the resource control system has cached,
 * and any failed step gives MayBeProblem.empty() instead of null.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.grazie.utils.parents
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.cachesystem.client.InternalApiDocsResourceControlSystem
import com.intellij.writerside.nebula.services.DesignatedFolderKind
import com.intellij.writerside.nebula.services.DesignatedFolderService
import nebula.core.problems.MayBeProblem
import stardust.project.HelpSolution
import java.nio.file.Path

private fun Project.resourceControlSystem(): InternalApiDocsResourceControlSystem? =
  getService(InternalApiDocsResourceControlSystem::class.java)

/**
 * Yields null when the model carries any errors, so completion never offers entries from a model
 * that failed to load cleanly.
 */
fun CompletionParameters.getCleanApiDocModel(): ApiModel? =
  position.getApiDocModel().takeIf { it.errors.isEmpty() }?.result

fun PsiElement.getApiDocModel(): MayBeProblem<ApiModel> {
  val resourceControlSystem = project.resourceControlSystem() ?: return MayBeProblem.empty()
  val xmlTag = getApiDocXmlTag() ?: return MayBeProblem.empty()
  // The tag's own attribute wins; the api-doc ancestor is consulted only when the tag has none.
  val relativePath =
    xmlTag.getPathAttributeValue()
    ?: xmlTag.getParentPathAttribute()
    ?: return MayBeProblem.empty()

  return loadApiModel(resourceControlSystem, relativePath)
         ?: MayBeProblem.empty()
}

private fun PsiElement.loadApiModel(
  resourceControlSystem: InternalApiDocsResourceControlSystem,
  relativePath: String,
): MayBeProblem<ApiModel>? = when {
  // For example, "specs/pets.yaml" is resolved as a relative path, while "pets.yaml" is looked up
  // by name in the designated folder.
  relativePath.contains("/") -> loadApiModelFromRelativePath(resourceControlSystem, relativePath)
  else -> loadApiModelFromDesignatedFolder(resourceControlSystem, relativePath)
}

private fun PsiElement.loadApiModelFromRelativePath(
  resourceControlSystem: InternalApiDocsResourceControlSystem,
  relativePath: String,
): MayBeProblem<ApiModel>? {
  // originalFile points back to the edited file on disk, so the relative path is resolved against
  // that file's real folder.
  val parent = containingFile.originalFile.virtualFile.parent
  val file = VfsUtilCore.findRelativeFile(relativePath, parent) ?: return null
  val path = file.toNioPath() ?: return null
  // Only this route registers the file with the resource system before reading its cache; the
  // designated-folder route reads the cache directly.
  resourceControlSystem.addFileToResource(path)
  return getCachedApiModel(resourceControlSystem, path)
}

private fun PsiElement.loadApiModelFromDesignatedFolder(
  resourceControlSystem: InternalApiDocsResourceControlSystem,
  relativePath: String,
): MayBeProblem<ApiModel>? {
  val designatedFolderService = DesignatedFolderService(project)
  val helpSolution = HelpSolution.getInstance(project)
  val stardustModule = helpSolution.getModuleForFile(containingFile.originalFile.virtualFile) ?: return null
  val module = stardustModule.name ?: return null
  val apiFile = designatedFolderService
    .getFiles(DesignatedFolderKind.API_FILES, module)
    .find { it.name == relativePath }

  val path = apiFile?.toNioPath() ?: return null
  return getCachedApiModel(resourceControlSystem, path)
}

private fun getCachedApiModel(
  resourceControlSystem: InternalApiDocsResourceControlSystem,
  path: Path,
): MayBeProblem<ApiModel>? {
  // This only reads the cache, so a file that has not been cached yet gives null rather than a
  // fresh parse.
  val version = resourceControlSystem.getCachedFileFromResource(path)
  return version?.contentHolder?.cacheContent
}

/**
 * Assumes the element sits exactly three levels below its tag; at any other depth the cast fails
 * and null comes back.
 */
fun PsiElement.getApiDocXmlTag(): XmlTag? =
  parent.parent.parent as? XmlTag

fun XmlTag.getParentPathAttribute(): String? {
  // Other tag names never inherit a path from an enclosing api-doc.
  if (name !in listOf("api-endpoint", "api-webhook")) return null
  // The search runs outward from this tag, so the nearest api-doc ancestor supplies the path.
  return parents().find { it is XmlTag && it.name == "api-doc" }
    ?.let { it as? XmlTag }
    ?.getPathAttributeValue()
}

fun XmlTag.getPathAttributeValue(): String? = getAttribute("openapi-path")?.value
