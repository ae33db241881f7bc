/*
 * Runs a documentation generation for one configured instance and shows it in a console as if a
 * command-line build had run. `execute` resolves either a build group or a single product and
 * creates a matching process handler. The handler, a starter-stopper and a generation process
 * share a pipe and a future of compilation results. When that future reports a finished
 * compilation, output is copied from a temporary folder into the target folder, listed in the
 * console and offered through a notification. A disposable owned by the console releases the
 * starter-stopper, handler, solution and temporary folder once results are reported, while lookup
 * failures release them by hand.
 */
package com.intellij.writerside.run

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.ConsoleViewContentType.NORMAL_OUTPUT
import com.intellij.ide.actions.RevealFileAction
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType.INFORMATION
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.writerside.nebula.services.HelpSolutionProvider
import com.intellij.writerside.nebula.text.ArticleTextChecker
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import com.intellij.writerside.nebula.util.deleteFolderRecursively
import com.intellij.writerside.settings.WritersideSettings
import java.io.BufferedOutputStream
import java.io.PrintStream
import java.nio.channels.Channels
import java.nio.channels.Pipe
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.CompletableFuture
import kotlin.io.path.extension
import kotlin.io.path.name
import nebula.core.compiler.report.MinimalCompilationResults
import nebula.util.startup.StarterStopper
import nebula.util.startup.StarterStopper.StartStopOptions
import org.jetbrains.annotations.Nls
import stardust.util.StardustBundle.message
import stardust.util.Writerside

/**
 * `startStopOptions` builds the generator options from the output stream and a build group id,
 * which is null for a single product; it defaults to `initDefaultOptions` and can be replaced.
 */
class StardustRunProfileState(
  private val environment: ExecutionEnvironment,
  private val configuration: StardustRunConfigurationBase,
  private val targetFolder: Path,
  private val startStopOptions: (PrintStream, String?) -> StartStopOptions = StardustRunProfileState::initDefaultOptions,
) : RunProfileState {
  override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {

    // Whether this instance is a group decides both the options passed to the starter-stopper and
    // which process handler is created below.
    val instanceToBuild = configuration.requireInstanceToBuild()

    // Output goes to a temp folder first, so targetFolder only receives files once compilation has
    // finished. Disposal removes it for runs that fail or never finish.
    val targetGenerationFolder = Files.createTempDirectory("writerside-generation-").also {
      // `File.deleteOnExit` removes a directory only if it is empty at JVM exit, so the explicit
      // deletions below do the real cleanup.
      it.toFile().deleteOnExit()
    }

    val nebulaSolution = HelpSolutionProvider.getInstance(project).untrackedHelpSolutionWrapperForGeneration

    // The same pipe goes to the starter-stopper and the generation process; its sink is closed
    // once results are handled, and both ends are closed if setup fails.
    val buildArtifactsPipe = Pipe.open()

    // Both process handlers and the starter-stopper receive this future, and every later step
    // chains from it.
    val compilationResultsPromise = CompletableFuture<MinimalCompilationResults>()

    // A null id becomes an empty string, and the group id is passed only for groups, which
    // switches `initDefaultOptions` to a multi-instance build.
    val starterStopper = MyStarterStopper(
      instanceToBuild.id.orEmpty(),
      if (instanceToBuild.isGroup) instanceToBuild.id else null,
      buildArtifactsPipe,
      startStopOptions,
      compilationResultsPromise,
    )

    // A linked set keeps files in the order `copyFiles` returned them, which is the order they are
    // printed and searched for a zip.
    val resultFiles = linkedSetOf<Path>()

    val compilationResultsDeletedIfFinishedPromise =
      // delete temp folder as soon as the generation process is finished
      compilationResultsPromise.thenApply {
        // When compilation did not finish, nothing is copied and the temporary folder stays until
        // the disposable deletes it.
        if (it.compilationFinished()) {
          resultFiles.addAll(
            copyFiles(
              targetGenerationFolder, targetFolder,
              StandardCopyOption.REPLACE_EXISTING,
            )
          )

          deleteFolderRecursively(targetGenerationFolder)
        }

        // Results pass through unchanged, so later stages see the same object after the copy is
        // done.
        it
      }

    val solution = nebulaSolution.solution
    // For example, a solution named docs, module m and id hi give "docs/m/hi".
    val solutionRelativePath = "${solution.name}/${instanceToBuild.module}/${instanceToBuild.id}"

    // The generation process gets the post-copy future, so it completes only after files have
    // reached `targetFolder`.
    val generationProcess = GenerationProcess(
      compilationResultsDeletedIfFinishedPromise,
      buildArtifactsPipe
    )

    // command shown as if the CLI were run
    val stubbedCommand = "writerside-cli generate $solutionRelativePath --output $targetFolder"

    val consoleView = ConsoleViewImpl(this.project, true)

    // Lookups throw `ExecutionException`, which the catch below turns into cleanup before
    // rethrowing.
    val processHandler = try { if (instanceToBuild.isGroup) {
      val module = solution.getHelpModuleByName(instanceToBuild.module)
        ?: throw ExecutionException(
          message("WritersideRunConfigurationBase.error.module.not.found", instanceToBuild.module),
        )

      // The group id is matched against build group names, and the first match wins.
      val buildGroup = module.buildGroupsOwner.buildGroups.firstOrNull { it.name == instanceToBuild.id }
        ?: throw ExecutionException(
          message("WritersideRunConfigurationBase.error.product.not.found", instanceToBuild),
        )

      val ideaProject = module.ideaProject

      MultiProductCompilerProcessHandler(
        buildGroup,
        ideaProject,
        generationProcess,
        stubbedCommand,
        consoleView,
        starterStopper,
        targetGenerationFolder,
        compilationResultsPromise
      )
    } else {
      val product = when {
        // A blank module means the product is searched across the whole solution; otherwise only
        // within the named module.
        instanceToBuild.module.isNullOrBlank() -> {
          solution.getProductById(instanceToBuild.id)
            ?: throw ExecutionException(
              message("WritersideRunConfigurationBase.error.product.not.found", instanceToBuild),
            )
        }
        else -> {
          val module = solution.getHelpModuleByName(instanceToBuild.module)
            ?: throw ExecutionException(
              message("WritersideRunConfigurationBase.error.module.not.found", instanceToBuild.module),
            )

          module.getProductById(instanceToBuild.id)
            ?: throw ExecutionException(
              message("WritersideRunConfigurationBase.error.product.not.found", instanceToBuild),
            )
        }
      }

      nebulaSolution.setCurrentProduct(product)

      MyProcessHandler(
        product,
        generationProcess,
        stubbedCommand,
        consoleView,
        starterStopper,
        targetGenerationFolder,
        compilationResultsPromise,
      )
    }
    } catch (e: ExecutionException) {
      // Nothing is registered with the disposer yet, so pipe, starter-stopper, solution and
      // temporary folder are released here before the run fails.
      buildArtifactsPipe.sink().close()
      buildArtifactsPipe.source().close()
      Disposer.dispose(starterStopper)
      nebulaSolution.close()
      deleteFolderRecursively(targetGenerationFolder)
      throw e
    }

    // As a child of the console, this disposable is also disposed when the console is.
    val compileDisposable = Disposer.newDisposable(consoleView)
    Disposer.register(compileDisposable, starterStopper)
    Disposer.register(compileDisposable, processHandler)
    Disposer.register(compileDisposable) { nebulaSolution.close() }
    Disposer.register(compileDisposable) {
      // The folder may already be gone, because a finished compilation deletes it right after
      // copying.
      if (Files.exists(targetGenerationFolder)) deleteFolderRecursively(targetGenerationFolder)
    }

    consoleView.attachToProcess(processHandler)

    // Chaining on the post-copy future means an exception thrown while copying also arrives here
    // as `throwable`.
    compilationResultsDeletedIfFinishedPromise.whenComplete { compilationResults, throwable ->
      if (throwable != null) {
        logger<StardustRunProfileState>().warn(throwable)
      }

      // A failure or an unfinished compilation falls through to the generic error message.
      if (throwable == null && compilationResults.compilationFinished()) {
        for (file in resultFiles) {
          printResultFile(file, consoleView)
        }
        // An empty result prints its own message and shows no notification.
        if (compilationResults is FinishedEmptyCompilationResults) {
          systemMessage(processHandler, message("StardustRunProfileState.message.generation.completed.nothing.to.process"))
        }
        else {
          if (compilationResults.errorCounter == 0) {
            systemMessage(processHandler, message(
              "StardustRunProfileState.message.built.without.problems",
              compilationResults.buildInstanceId,
            ))
          }
          else {
            systemMessage(processHandler, message(
              "StardustRunProfileState.message.built.with.problems",
              compilationResults.buildInstanceId,
              compilationResults.errorCounter,
            ))
          }

          notifyGenerationSuccess(resultFiles, compilationResults.buildInstanceId, compilationResults.errorCounter)
        }
      }
      else {

        systemMessage(processHandler, message("StardustRunProfileState.message.generation.completed.errors"))
      }


      // The disposable is disposed only after all messages have been written.
      buildArtifactsPipe.sink().close() // close the pipe so its reader sees the end of the stream
      Disposer.dispose(compileDisposable)
    }

    return DefaultExecutionResult(consoleView, processHandler)
  }

  /**
   * The link text is relative to `targetFolder`: with `targetFolder` /out and path /out/a.zip it
   * reads "a.zip", and clicking it reveals the file.
   */
  private fun printResultFile(path: Path, consoleView: ConsoleViewImpl) {
    consoleView.print(message("StardustRunProfileState.message.built"), NORMAL_OUTPUT)
    consoleView.printHyperlink(
      targetFolder.relativize(path).toString()
    ) {
      RevealFileAction.openFile(path.toFile())
    }
    consoleView.print("\n", NORMAL_OUTPUT)
  }

  @Suppress("MULTIPLE_DEFAULTS_INHERITED_FROM_SUPERTYPES_WHILE_COMPILING_FOR_JAVA")
  private fun doNotifyGenerationSuccess(
    resultFiles: Set<Path>,
    instanceToBuild: String,
    problemsSize: Int,
  ) {
    val notification = NotificationGroupManager
      .getInstance()
      .getNotificationGroup("Writerside")
      .createNotification(
        message("stardust"),
        when (problemsSize) {
          // The wording matches the console message, so zero problems gives the "without problems"
          // text.
          0 -> message("StardustRunProfileState.message.built.without.problems", instanceToBuild)
          else -> message("StardustRunProfileState.message.built.with.problems", instanceToBuild, problemsSize)
        },
        INFORMATION
      )

    notification.setSuggestionType(true)

    notification.addAction(
      NotificationAction.createSimpleExpiring(
        message("StardustRunProfileState.message.show.generated.files")
      ) {

        // The first zip other than webHelpImages.zip is revealed; if there is none, the target
        // folder opens instead.
        resultFiles
          .firstOrNull {
            it.extension == "zip" && it.fileName.name != "webHelpImages.zip"
          }
          ?.let(RevealFileAction::openFile)
          ?: RevealFileAction.openDirectory(targetFolder)
      }
    )

    // A null project posts the notification at application level.
    notification.notify(null)
  }

  private fun notifyGenerationSuccess(resultFiles: Set<Path>, instanceToBuild: String, problemsSize: Int) {
    doNotifyGenerationSuccess(resultFiles, instanceToBuild, problemsSize)
  }

  private val project get() = environment.project

  companion object {
    /**
     * VCS and PDF builds are off; dry run and flat XML are turned on only when their registry
     * value is exactly "true".
     */
    internal fun initDefaultOptions(
      stream: PrintStream,
      buildGroupId: String?,
    ): StartStopOptions {
      val builder = StarterStopper.createOptionsBuilder()

      val settings = WritersideSettings.getInstance()
      builder
        .withVcsEnabled(false)
        .withPdfBuildEnabled(false)
        .withDryRunEnabled("true" == Registry.stringValue("wrs.dry.run"))
        .withBuildFlatXmlEnabled("true" == Registry.stringValue("wrs.generate.flat.xml"))
        .withSuppressedTests(*Writerside.disabledForMVP)
        .withOutputStaticChecksInTeamCityFormat(false)
        .withOutputStream(stream)

      // A group build forces multi-instance mode and a universal archive.
      if (null != buildGroupId) {
        builder
          .withMultiInstanceBuild(true)
          .withBuildGroupId(buildGroupId)
          .withForcedUniversalArchive(true)
      }

      // With the registry switch off, no text checker is configured here; otherwise each
      // extension's enabled flag comes from settings for the batch-build context.
      if (ArticleTextChecker.isEnabledInRegistry()) {
        for (ext in ArticleTextChecker.EP_NAME.extensions) {
          val textCheckerId = ext.id
          builder.withTextCheckerEnabled(
            textCheckerId,
            settings.isTextCheckerEnabled(textCheckerId, TextCheckerAvailability.TextCheckerContext.BATCH_BUILD)
          )
        }
      }

      return builder.build()
    }
  }

  private fun systemMessage(
    processHandler: ProcessHandler,
    @Nls(capitalization = Nls.Capitalization.Sentence) text: String,
  ) {
    // Surrounding newlines keep the message on its own line, and the SYSTEM output type separates
    // it from build output.
    processHandler.notifyTextAvailable("\n$text\n", ProcessOutputTypes.SYSTEM)
  }
}

internal fun Pipe.toBufferedOutputStream(): BufferedOutputStream {
  // Bytes stay in the buffer until the caller flushes or closes the stream.
  return sink().let(Channels::newOutputStream).buffered()
}
