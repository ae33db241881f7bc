/*
 * Reads one product's settings from a configuration model. It combines the variables inside
 * build-profile elements whose instance equals the product id with a root-level variables tag
 * shared by all products. Each setting is looked up by tag name, with profile entries first.
 * Values become checked files, a boolean or a trimmed string, and problems are collected rather
 * than thrown.
 */
package nebula.core.config.buildprofiles

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelTagElement
import nebula.core.model.interpolateRecursivelyNoCaps
import nebula.core.problems.MayBeProblem
import nebula.core.problems.recoverWith

class ModelProductVariables(private val modelRoot: ModelTagElement, private val productId: String) : ProductVariables {

  /**
   * Children of the first root-level variables tag; empty when the root has none.
   */
  private val globalVariables: List<ModelTagElement> =
    modelRoot.childElementsAsList
      .find { it.elementName == "variables" }
      ?.childElementsAsList
      ?: emptyList()

  /**
   * Concatenates the variables children of every build-profile whose instance equals productId, so
   * two matching profiles both contribute.
   */
  private val localVariables: List<ModelTagElement> =
    modelRoot.childElementsAsList.flatMap { childElement: ModelTagElement ->
      when {
        childElement.elementName != "build-profile" -> emptyList()
        childElement.getProperty("instance") != productId -> emptyList()
        else -> {
          childElement.childElementsAsList
            .find { it.elementName == "variables" }
            ?.childElementsAsList
            ?: return@flatMap emptyList()
        }
      }
    }

  override val includeInHead: VFileList = mapToVFileOrError(getVariables("include-in-head"))
  override val includeBeforeBody: VFileList = mapToVFileOrError(getVariables("include-before-body"))
  override val includeAfterBody: VFileList = mapToVFileOrError(getVariables("include-after-body"))
  override val isOfflineArtifact: MayBeProblem<Boolean> = singleOrNullOrError(getVariables("offline-docs"), ::toBoolOrError).recoverWith(false)
  override val webRoot: MayBeProblem<String> =
    singleOrNullOrError(getVariables("web-root")) { element ->
      element.interpolateRecursivelyNoCaps().trim().let { MayBeProblem.result(it) }
    }.recoverWith("")

  /**
   * Local entries come first, so singleOrNullOrError prefers a profile value over a global one.
   */
  private fun getVariables(varName: String): List<ModelTagElement> {
    // first local, then global
    return localVariables.filter { it.elementName == varName } + globalVariables.filter { it.elementName == varName }
  }

  /**
   * Returns null when nothing matched; otherwise the first mapped result wins and carries every
   * error, e.g. profile "true" plus global "false" gives true with two CNF027 problems.
   */
  private fun <T> singleOrNullOrError(elements: List<ModelTagElement>, mapper: (ModelTagElement) -> MayBeProblem<T>): MayBeProblem<T>? {
    val values: List<MayBeProblem<T>> = elements.map {
      mapper(it).applyCheck { _ ->
        if (elements.size > 1) {
          RuntimeProblem.fromTemplate(ProblemId.Config.CNF027, it, it.elementName)
        }
        else {
          null
        }
      }
    }
    if (elements.isEmpty()) return null
    val firstValue = values.asSequence().mapNotNull { it.result }.firstOrNull()
    val errors = values.flatMap { it.errors }
    return (firstValue?.let { MayBeProblem.result(it, errors) } ?: MayBeProblem.error(errors))
  }

  /**
   * Case and surrounding whitespace are ignored, so " TRUE" gives true; any other text is a CNF028
   * error.
   */
  private fun toBoolOrError(element: ModelTagElement): MayBeProblem<Boolean> =
    when (element.interpolateRecursivelyNoCaps().lowercase().trim()) {
      "true" -> MayBeProblem.result(true)
      "false" -> MayBeProblem.result(false)
      else -> MayBeProblem.error(RuntimeProblem.fromTemplate(ProblemId.Config.CNF028, element))
    }

  private fun mapToVFileOrError(elements: List<ModelTagElement>): VFileList {
    return VFileList(
      elements.mapNotNull { el ->
        val path = el.interpolateRecursivelyNoCaps().trim()
          .takeIf { it.isNotEmpty() }
        if (path == null) null
        else {
          // Paths resolve relative to the directory of the file that declared the element.
          val cfgDir = el.containerFile.parent!!
          val file: VirtualFile? =
            VirtualFileUtil.findFile(cfgDir, path.toString())
          // A missing file stays in the list as a CNF026 error located at the element.
          if (file == null || !file.exists()) {
            MayBeProblem.error(
              RuntimeProblem.fromTemplate(ProblemId.Config.CNF026, explicitLocations = listOf(el.findLocation()), arguments = *arrayOf(path))
            )
          }
          else {
            MayBeProblem.result(file)
          }
        }
      }
    )
  }
}
