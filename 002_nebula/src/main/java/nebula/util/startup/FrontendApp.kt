/*
 * Chooses where generated help loads its frontend app from and, for some choices, puts the app
 * into the artifact. computeFrontendUrl picks one variant in a fixed priority: a custom URL from
 * the start options, then the preview variants, then the offline bundle when the build profile
 * marks the artifact offline, and otherwise the online frontend whose version comes from
 * frontend.properties. Callers read url and call writeToArtifact with a DeliveryFinalizer; only
 * LocalFrontendBuild and BundledFrontend write anything.
 */
package nebula.util.startup

import java.net.URL
import java.nio.file.Path
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.writerside.nebula.util.FrontendBundle
import java.nio.file.Files
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nebula.core.compiler.DeliveryFinalizer
import nebula.core.compiler.GenerationInput
import nebula.core.compiler.GenerationInputImpl
import nebula.core.compiler.ProblemHolder
import nebula.core.config.buildprofiles.EmptyProductVariables
import nebula.core.config.buildprofiles.ProductVariables

/**
 * Returns null when no custom URL is set or it is blank. A file: URL becomes a LocalFrontendBuild
 * at that path; any other scheme becomes a CustomFrontend keeping the trimmed string.
 */
internal fun StarterStopper.StartStopOptions.customFrontend(): FrontendApp? {
    val frontendUrl = customFrontendAppUrl?.takeIf { it.isNotBlank() }?.trim() ?: return null
    return runCatching {
        val javaUrl = URL(frontendUrl)
        val javaUri = javaUrl.toURI()
        if (javaUri.scheme == "file") {
            val javaPath = Path.of(javaUri)
            FrontendApp.LocalFrontendBuild(javaPath)
        } else {
            FrontendApp.CustomFrontend(frontendUrl)
        }
    }.getOrNull() ?: IllegalArgumentException("Invalid frontend URL `$frontendUrl`").let { throw it }
}

sealed class FrontendApp {

  /**
   * Location of the frontend app: either an absolute URL or a path relative to the root of generated artifact.
   */
  abstract val url: String

  /**
   * Does nothing by default, since most variants point at a location outside the artifact.
   */
  internal open suspend fun writeToArtifact(
    finalizer: DeliveryFinalizer,
  ) {
  }

  object PropertiesReader {
    private val properties: Properties

    /**
     * Loads frontend.properties from the classpath once, on first use of the object.
     */
    init {
      val configFile = javaClass
        .classLoader
        .getResourceAsStream("frontend.properties")

      properties = Properties().also {
        configFile.use { stream -> it.load(stream) }
      }
    }

    /**
     * A missing key gives an empty string, which callers treat as unset.
     */
    fun getProperty(key: String): String {
      return properties.getProperty(key, "")
    }
  }

  data object InternalFrontend : FrontendApp() {
    override val url = "https://resources.vendor.example/storage/help-app/v6/"
  }

  data object WritersideFrontend : FrontendApp() {
    /**
     * Computed on each access, so a missing onlineVersion throws every time url is read, not when
     * the object is created.
     */
    override val url: String
      get() {
        val frontendVersion = PropertiesReader.getProperty("onlineVersion")
        if (frontendVersion.isEmpty()) {
          throw RuntimeException("The property in 'onlineVersion' in frontend.properties file is not set")
        }
        return "https://resources.vendor.example/writerside/apidoc/$frontendVersion/"
      }
  }

  data object Preview : FrontendApp() {
    override val url = "/writerside-app/"
  }

  data object DevModePreview : FrontendApp() {
    override val url = "http://localhost:3000/"
  }

  class CustomFrontend(override val url: String) : FrontendApp()

  /**
   * The url is a fixed directory inside the archive; filling it is left to the finalizer's
   * writeCustomLocalFrontend.
   */
  class LocalFrontendBuild(val localPath: Path) : FrontendApp() {
    override val url = LOCAL_FRONTEND_ROOT_INSIDE_ARCHIVE

    override suspend fun writeToArtifact(
      finalizer: DeliveryFinalizer,
    ) {
      finalizer.writeCustomLocalFrontend(this)
    }
  }

  class BundledFrontend(val resourceZip: URL) : FrontendApp() {
    override val url = "frontend/"

    override suspend fun writeToArtifact(
      finalizer: DeliveryFinalizer,
    ) {
      // app.css sits in the same relative frontend/ directory the zip is unpacked into, resolved
      // against the output directory.
      val appCssFile = finalizer.outputDirectory.resolve(url).resolve("app.css")
      // The unpacker does the copy and the css read on the IO dispatcher and returns the css text.
      var appCss = withContext(
        Dispatchers.IO,
        BundledFrontendUnpacker(finalizer, this, appCssFile),
      )

      // Three @font-face rules followed by a single @supports block with one nested rule
      val fontFaceBlockRegex = Regex("""(?:@font-face\{[^}]*\}){3}@supports[^{]+\{[^{]+\{[^}]+\}\}""")
      val fontFaceBlock = fontFaceBlockRegex.find(appCss)

      // If the css no longer matches the pattern, the unpacked css stays as is and the font zip is
      // not copied.
      if (fontFaceBlock == null) {
        logger<BundledFrontend>().error("The offline fonts could not be bundled.")
        return
      }

      // E.g. a block spanning indices 100 to 399 yields css[0,100) plus the font rules plus css
      // from 400 to the end.
      val montserratFont = FrontendBundle.montserratFont
      // The matched block is replaced by the bundled font rules. The tail starts after range.last,
      // the block's final '}', so no part of the block is kept after the inserted rules.
      appCss = listOf(
        appCss.subSequence(0, fontFaceBlock.range.first),
        montserratFont.toCssFontFaceList("JetBrains Sans"),
        appCss.subSequence(fontFaceBlock.range.last + 1, appCss.length),
      ).joinToString(separator = "")

      withContext(Dispatchers.IO) {
        Files.writeString(appCssFile, appCss)
      }

      // The font zip goes into the same frontend/ directory as the app files.
      val resourceZip = montserratFont.resource

      // Inside withContext, this is the CoroutineScope, so the frontend's url needs the qualified
      // this.
      withContext(Dispatchers.IO) {
        finalizer.copyZipContents(
          fileName = resourceZip.toString(),
          zipContents = resourceZip.openStream(),
          targetDir = this@BundledFrontend.url,
        )
      }
    }
  }

  companion object {
    const val LOCAL_FRONTEND_ROOT_INSIDE_ARCHIVE = "custom-frontend-app/"

    @JvmStatic
    fun computeFrontendUrl(
      options: StarterStopper.StartStopOptions,
      input: GenerationInput,
      problemHolder: ProblemHolder? = null,
    ): FrontendApp {
      // Build profile variables are only used for a GenerationInputImpl with a product id;
      // otherwise EmptyProductVariables applies.
      val buildVariables: ProductVariables = input.productId?.let { product ->
        (input as? GenerationInputImpl)?.helpModule?.buildProfiles?.getVariables(product)
      } ?: EmptyProductVariables

      // A custom frontend wins even for previews, and an invalid custom URL throws here.
      options.customFrontend()?.let { return it }

      if (input.isForPreview) {
        // The registry flag switches previews to the dev-server variant.
        return if (Registry.`is`("writerside.local.preview.3000")) DevModePreview else Preview
      }

      // Only a result equal to true selects the bundle; false or null falls through. Reported
      // errors go to problemHolder when one is given.
      if (buildVariables.isOfflineArtifact.unwrapErrors { problemHolder?.addProblem(it) } == true) {
        return BundledFrontend(FrontendBundle.appJsBuild)
      }

      return WritersideFrontend
    }
  }
}
