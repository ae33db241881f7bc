/*
 * Builds the analytics part of a page setup for one instance by reading two files named in
 * build-profile properties, resolved relative to the folder holding the build-profiles file. Each
 * read runs separately in runCatching, so a missing or unreadable file becomes a CNF017
 * RuntimeProblem in the returned error list and does not stop the other read. Any other exception
 * is rethrown.
 */
package nebula.core.config.buildprofiles

import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.nullize

import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelBaseXmlElement

fun BuildProfiles.analyticsSetup(instanceId: String): AnalyticsSetup {
  val headScript = runCatching { analyticsHeadScript(instanceId) }
  val bodyHtml = runCatching { analyticsBodyHtml(instanceId) }

  // nullize turns an empty text into null. Errors are listed head first, then body.
  return AnalyticsSetup(headScript.getOrNull()?.nullize(), bodyHtml.getOrNull()?.nullize(), listOfNotNull(headScript.toRuntimeProblem(), bodyHtml.toRuntimeProblem()))
}

private fun BuildProfiles.analyticsHeadScript(instanceId: String): String? {
  return readLinkedFile(instanceId, "analytics-head-script-file")?.toString()
}

private fun BuildProfiles.analyticsBodyHtml(instanceId: String): String? {
  return readLinkedFile(instanceId, "analytics-body-html-file")?.toString()
}

private fun BuildProfiles.readLinkedFile(instanceId: String, propertyName: String): CharSequence? {
  // With no containing file there is no folder to resolve names against, so nothing is read.
  val folder = containerFile?.parent ?: return null

  // A blank or whitespace-only value counts as unset.
  val fileName = getString(instanceId, propertyName).trim().takeIf { it.isNotEmpty() } ?: return null
  val errorLocation = getProperty(instanceId, propertyName) ?: error("Value `$fileName` was found, but its location is not")
  // Splitting on both slash and backslash accepts either separator; "js\\head.html" becomes ["js",
  // "head.html"] under folder.
  val file = fileName
    .split("[\\\\/]".toRegex())
    .toTypedArray()
    .let { path -> VfsUtil.findRelativeFile(folder, *path) } ?: throw errorLocation.cantReadAnalytics(fileName, folder)

  // A loading failure is reported as the same problem as a missing file.
  return runCatching { LoadTextUtil.loadText(file) }.onFailure { throw errorLocation.cantReadAnalytics(fileName, folder) }.getOrThrow()
}

private fun ModelBaseXmlElement<*>.cantReadAnalytics(fileName: String, folder: VirtualFile): RuntimeProblemException {
  return RuntimeProblem
    .fromTemplate(ProblemId.Config.CNF017, this, "$fileName in folder '${folder.presentableUrl}'")
    .asException()
}

/**
 * Only RuntimeProblemException becomes a problem; other failures escape analyticsSetup.
 */
private fun Result<String?>.toRuntimeProblem(): RuntimeProblem? {
  return this.exceptionOrNull()?.let {
    when (it) {
      is RuntimeProblemException -> it.problem
      else                       -> throw it
    }
  }
}

private fun RuntimeProblem.asException() = RuntimeProblemException(this)
