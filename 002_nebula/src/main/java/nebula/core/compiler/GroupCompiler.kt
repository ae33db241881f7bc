/*
 * Compiles every instance of a build group and feeds each result to a shared list of artifact
 * builders. The group is first copied into value objects inside a read action. The target folder
 * is then wiped and recreated, and each instance's product is compiled into its own temp folder.
 * Builders are finished only after the last instance.
 */
package nebula.core.compiler

import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.project.buildgroups.BuildGroupsOwner
import com.intellij.writerside.nebula.services.HelpSolutionProvider
import java.nio.file.Files
import java.nio.file.Path
import nebula.core.compiler.report.FinishedCompilationResults
import nebula.util.fastReadActionIfNeeded
import nebula.util.i18n.NebulaBundle
import nebula.util.startup.StarterStopper

open class GroupCompiler(val invokedBy: StarterStopper) {

  /**
   * Snapshots of the build group data, built in compileGroup.
   */
  data class Group(val name: String, val instances: List<Instance>)
  data class Instance(val instanceId: String, val alias: String, val url: String)


  protected fun createArchiveBuilder(buildGroup: Group, targetGenerationFolder: Path): GroupArtifactBuilder {
    /**
     * Dry runs get a builder that only prints messages; the target folder is not passed to it.
     */
    val webHelpArchive = if (invokedBy.options.dryRun()) {
      GroupArtifactBuilderZipDryRun(buildGroup, invokedBy)
    } else {
      GroupArtifactBuilderZip(buildGroup, targetGenerationFolder)
    }

    return webHelpArchive
  }

  /**
   * The archive builder comes first and the report builder second, and results and finish calls
   * follow this order. The report emits HTML only.
   */
  open fun createArtifactBuilders(buildGroup: Group, targetGenerationFolder: Path): List<GroupArtifactBuilder> {
    val reportBuilder = GroupArtifactBuilderReport(buildGroup, targetGenerationFolder).apply {
      this.outputHtml = true
      this.outputJson = false
    }

    val webArchiveBuilder = createArchiveBuilder(buildGroup, targetGenerationFolder)

    return listOf(webArchiveBuilder, reportBuilder)
  }

  fun compileGroup(
    targetGenerationFolder: Path,
    curBuildGroup: BuildGroupsOwner.Group,
    project: Project,
  ): FinishedCompilationResults {
    // Uses this compiler's starter and prints to its options' output stream.
    val buildPrinter = WritersideBuildPrinter(OutputBuilderPrinter(invokedBy.options.outputStream))
    return compileGroup(targetGenerationFolder, curBuildGroup, project, invokedBy, buildPrinter)
  }

  fun compileGroup(
    targetGenerationFolder: Path,
    curBuildGroup: BuildGroupsOwner.Group,
    project: Project,
    starter: StarterStopper,
    buildPrinter: BuildPrinter,
  ): FinishedCompilationResults {
    val buildGroup = fastReadActionIfNeeded {
      // A missing name or an instance with isCorrect false aborts the group before the target
      // folder is touched.
      val localName = curBuildGroup.name ?: error("Group name not found")
      val localInstances = curBuildGroup.instances.map {
        if (it.isCorrect == false) error("Incorrect instances in build group")
        Instance(
          instanceId = it.instanceId!!,
          alias = it.alias!!,
          url = it.url!!
        )
      }
      Group(
        name = localName, instances = localInstances
      )
    }

    // Previous output is deleted so the folder holds only this run's artifacts.
    if (Files.exists(targetGenerationFolder)) {
      targetGenerationFolder.toFile().deleteRecursively()
    }

    val targetDir = Files.createDirectories(targetGenerationFolder)

    val listBuilders = createArtifactBuilders(buildGroup, targetDir)
    var errorsCounter = 0

    for (instance in buildGroup.instances) {
      // Each instance gets a fresh wrapper, which use closes even if compilation fails.
      val closable = HelpSolutionProvider.getInstance(project).untrackedHelpSolutionWrapperForGeneration

      closable.use { helpSolutionContext ->
        buildPrinter.println(NebulaBundle.message("build.compile.step.group.instance.start", instance.alias, instance.instanceId))

        val compiler = fastReadActionIfNeeded {
          helpSolutionContext.setCurrentProduct(instance.instanceId)
          val product =
            helpSolutionContext.solution.getProductById(instance.instanceId)
              ?: error("Product not found " + instance.instanceId)

          ProductCompiler(
            starter,
            product
          )
        }

        // deleteOnExit removes this folder at JVM exit only if it is empty by then.
        val generationProductFolder = Files.createTempDirectory("writerside-product-generation-")
        generationProductFolder.toFile().deleteOnExit()

        // get blocks, so instances compile one after another; problems from all instances add up
        // in errorsCounter.
        val results = compiler.compile(generationProductFolder.toString(), buildPrinter).get()
        errorsCounter += results.generationProblems.allProblems.size

        listBuilders.forEach {
          it.processResults(results, instance)
        }
      }
    }

    listBuilders.forEach {
      it.finish()
    }

    return FinishedCompilationResults(
      buildGroup.name, starter.options, true, errorCounter = errorsCounter
    )
  }
}
