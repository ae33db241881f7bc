package nebula.util.startup

import java.net.URL
import java.nio.file.Path

internal fun StarterStopper.StartStopOptions.customFrontend(): FrontendApp? {
    // A blank or missing setting means no custom frontend; surrounding whitespace is trimmed
    // before parsing.
    val frontendUrl = customFrontendAppUrl?.takeIf { it.isNotBlank() }?.trim() ?: return null
    return runCatching {
        val javaUrl = URL(frontendUrl)
        val javaUri = javaUrl.toURI()
        // A file URL becomes a local build path; any other scheme is kept as the raw string. A
        // malformed URL throws IllegalArgumentException instead of returning null.
        if (javaUri.scheme == "file") {
            val javaPath = Path.of(javaUri)
            FrontendApp.LocalFrontendBuild(javaPath)
        } else {
            FrontendApp.CustomFrontend(frontendUrl)
        }
    }.getOrNull() ?: IllegalArgumentException("Invalid frontend URL `$frontendUrl`").let { throw it }
}
