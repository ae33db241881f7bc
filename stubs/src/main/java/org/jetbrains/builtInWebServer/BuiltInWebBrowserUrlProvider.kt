// Stand-in for the host platform's URLs of project files on the built-in web server: http://localhost:PORT/PROJECT/PATH.
package org.jetbrains.builtInWebServer

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * The URLs under which the built-in server names [file] of [project]: one for a file inside the project folder,
 * none otherwise. [currentAuthority] (host:port of a request being served) replaces localhost:PORT when given.
 */
@JvmOverloads
fun getBuiltInServerUrls(file: VirtualFile, project: Project, currentAuthority: String?, preferLocalHostname: Boolean = true): List<Url> {
  val basePath = project.basePath ?: return emptyList()
  val filePath = file.path
  if (filePath != basePath && !filePath.startsWith("$basePath/")) return emptyList()
  val relative = filePath.removePrefix(basePath).removePrefix("/")
  val host = if (preferLocalHostname) "localhost" else "127.0.0.1"
  val authority = currentAuthority ?: "$host:${BuiltInServerOptions.getInstance().effectiveBuiltInServerPort}"
  val path = "/" + (listOf(project.name) + relative.split('/').filter { it.isNotEmpty() })
    .joinToString("/") { URLEncoder.encode(it, StandardCharsets.UTF_8).replace("+", "%20") }
  return listOf(ServerUrl("http", authority, path, null))
}

private data class ServerUrl(private val scheme: String, private val authority: String, private val path: String, private val parameters: String?) : Url {
  override fun getScheme(): String = scheme
  override fun getAuthority(): String = authority
  override fun getPath(): String = path
  override fun getParameters(): String? = parameters
  override fun toExternalForm(): String = "$scheme://$authority$path${parameters ?: ""}"
  override fun toString(): String = toExternalForm()
}
