/*
 * Locates frontend assets packaged as classpath resources (icons, two font archives and the
 * offline app archive) and turns a resource into a named byte file. Each URL getter looks its
 * resource up again on every access and throws FileNotFoundException when it is absent. Because of
 * that, the aggregate lists fail on the first missing entry.
 */
package com.intellij.writerside.nebula.util

import java.io.FileNotFoundException
import java.net.URL
import kotlin.io.readBytes

object FrontendBundle {
  /**
   * The leading slash makes each path absolute from the classpath root rather than relative to
   * this object's package.
   */
  private fun resource(path: String): URL =
    javaClass.getResource(path) ?: throw FileNotFoundException("Resource '$path' was not found")

  val icon192: URL
    get() = resource("/frontend-bundle/icon-192.png")

  val icon512: URL
    get() = resource("/frontend-bundle/icon-512.png")

  val appleTouchIcon: URL
    get() = resource("/frontend-bundle/apple-touch-icon.png")

  val msTile70: URL
    get() = resource("/frontend-bundle/mstile-70x70.png")

  val msTile144: URL
    get() = resource("/frontend-bundle/mstile-144x144.png")

  val msTile150: URL
    get() = resource("/frontend-bundle/mstile-150x150.png")

  val msTile310x150: URL
    get() = resource("/frontend-bundle/mstile-310x150.png")

  val msTile310: URL
    get() = resource("/frontend-bundle/mstile-310x310.png")

  /**
   * Any lookup failure is rethrown as FileNotFoundException whose message starts with the original
   * exception's text and adds a hint about the gradle task.
   */
  val appJsBuild: URL
    get() = kotlin.runCatching {
      resource("/frontend-bundle/offline.zip")
    }.getOrElse {
      @Suppress("ThrowableNotThrown")
      throw FileNotFoundException("$it Maybe you should run gradle action :updateFrontendNebula?")
    }

  val robotoFont = BundledFont(
    "/frontend-bundle/roboto.zip",
    "Roboto",
    mapOf(
      "Thin" to 200,
      "Light" to 300,
      "Regular" to 400,
      "Bold" to 600,
      "Black" to 800,
    ),
  )
  val montserratFont = BundledFont(
    "/frontend-bundle/montserrat.zip",
    "Montserrat",
    mapOf(
      "Thin" to 100,
      "ExtraLight" to 200,
      "Light" to 300,
      "Regular" to 400,
      "Medium" to 500,
      "SemiBold" to 600,
      "Bold" to 700,
      "ExtraBold" to 800,
      "Black" to 900,
    ),
  )

  val allIconResources: List<URL>
    get() = listOf(
      icon192,
      icon512,
      appleTouchIcon,
      msTile70,
      msTile144,
      msTile150,
      msTile310x150,
      msTile310,
    )

  val allFonts: List<BundledFont>
    get() = listOf(montserratFont, robotoFont)

  /**
   * Order is icons, then each font's archive, then the app archive last.
   */
  val allResources: List<URL>
    get() = allIconResources + allFonts.map(BundledFont::resource) + listOf(appJsBuild)

  /**
   * Reads the whole resource into memory and pairs the bytes with the name from the URL filename
   * extension.
   */
  internal fun mapResourceToRenderedFile(resourceUrl: URL): RenderedFile {
    val filename = resourceUrl.filename
    val rawResourceBytes = resourceUrl.readBytes()
    return RenderedFile(filename, rawResourceBytes)
  }
}
