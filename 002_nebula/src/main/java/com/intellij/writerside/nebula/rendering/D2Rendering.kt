/*
 * Renders D2 diagram source to SVG by running the d2 executable as an external process. The
 * diagram is fed through stdin and the SVG is read from stdout. Command-line options come from
 * context properties first and then from the product's build profile. The process runs on the IO
 * dispatcher inside the service's coroutine scope, and its result is returned as a
 * CompletionStage. A process that cannot be created, or a nonzero exit, yields SVGResult.Fail
 * instead of an exception.
 */
package com.intellij.writerside.nebula.rendering

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.writerside.nebula.javascript.DetachedRuntimeProblem
import com.intellij.writerside.nebula.javascript.SVGResult
import com.intellij.writerside.nebula.util.NebulaLazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import nebula.core.compiler.ProblemId
import nebula.core.config.buildprofiles.BuildProfiles
import nebula.core.config.product.ProductProfile
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import kotlin.text.Charsets

private val LOG = logger<D2Rendering>()

@Service
class D2Rendering(private val coroutineScope: CoroutineScope) {
  fun render(
    content: String,
    productLazyValue: NebulaLazy<out ProductProfile?>,
    propertiesLazyValue: NebulaLazy<out Map<String, String?>>
  ): CompletionStage<SVGResult> {
    // Blank input never starts a process and resolves immediately to an empty SVG.
    if (content.isBlank()) {
      return CompletableFuture.completedFuture(SVGResult.Ok(""))
    }

    // Context properties win over the build profile's "d2-" prefixed settings; empty values count as unset
    fun getProperty(
      contextProperties: Map<String, String?>,
      buildProfile: BuildProfiles?,
      product: ProductProfile?,
      name: String
    ): String? {
      return contextProperties[name]?.takeIf { it.isNotEmpty() }
        ?: buildProfile?.getString(product!!.id, "d2-$name")?.takeIf { it.isNotEmpty() }
    }

    val product = productLazyValue.value
    val buildProfile = product?.buildProfiles
    val contextProperties = propertiesLazyValue.value
    // With no configured path, the bare name "d2" is used, so the executable is resolved by the
    // system.
    val d2Path = getProperty(contextProperties, buildProfile, product, "path") ?: "d2"
    // The two "-" arguments make d2 read its input from stdin and write the SVG to stdout. This
    // matches the handler below writing to processInput and returning stdout.
    val commandLine = GeneralCommandLine()
      .withExePath(d2Path)
      .withParameters("-", "-")
      .withCharset(Charsets.UTF_8)
    // Only options that have a value are passed. For example, theme "200" becomes "--theme=200",
    // and an unset sketch adds nothing.
    listOf("layout", "theme", "dark-theme", "pad", "sketch", "center", "scale", "animate-interval").forEach { name ->
      val value = getProperty(contextProperties, buildProfile, product, name) ?: return@forEach
      commandLine.addParameters("--$name=$value")
    }
    return coroutineScope.async(Dispatchers.IO) {
      // Creating the handler starts the process. A start failure becomes an INT009 problem, with
      // its own text as a fallback when the exception carries no message.
      val handler = try {
        CapturingProcessHandler(commandLine)
      } catch (e: ExecutionException) {
        return@async SVGResult.Fail(
          DetachedRuntimeProblem(
            ProblemId.Internal.INT009,
            e.message ?: "d2 process could not be created",
          )
        )
      }
      // The content is written once the process has started. Closing the stream through use ends
      // stdin so that d2 can finish reading.
      handler.addProcessListener(object : ProcessAdapter() {
        override fun startNotified(event: ProcessEvent) {
          handler.processInput.use {
            it.write(content.encodeToByteArray())
          }
        }
      })
      if (LOG.isDebugEnabled) {
        LOG.debug("Command $commandLine")
      }
      // runProcess blocks until the process exits while capturing both streams, which is why the
      // work runs on Dispatchers.IO.
      val output = handler.runProcess()
      val exitCode = handler.exitCode
      return@async when {
        // A missing exit code is treated as a failure. The CDE017 problem carries stderr as its
        // message along with stdout.
        exitCode != 0 || exitCode == null -> SVGResult.Fail(
          DetachedRuntimeProblem(
            ProblemId.CodeBlock.CDE017,
            output.stderr,
            output.stdout
          )
        )

        else -> SVGResult.Ok(output.stdout)
      }
    }.asCompletableFuture()
  }
}
