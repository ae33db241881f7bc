/*
 * Builds a solution with its module in the base folder, wrapping the call in a refresh after large
 * changes.
 */
package stardust.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.imports.markdown.ImportSettings
import com.intellij.writerside.newproject.refreshJustAfterBigChanges
import kotlinx.coroutines.CoroutineScope

internal class SolutionWithModuleCreator(
  private val importSettings: ImportSettings,
  private val baseDir: VirtualFile,
  private val project: Project,
  private val settings: ImportSettings
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The Markdown flag comes from importSettings, while the instance data comes from the separate
    // settings argument.
    val importMdFiles = importSettings.importMdFiles()
    baseDir.refreshJustAfterBigChanges {
      createSolutionWithModule(project, settings.instanceData, null, importMdFiles)
    }
  }
}
