/*
 * Unpacks the bundled frontend's resource zip into the artifact under the frontend's url
 * directory, then returns the text of the unpacked app.css so the caller can rewrite it.
 */
package nebula.util.startup

import java.nio.file.Files
import java.nio.file.Path

import kotlinx.coroutines.CoroutineScope

import nebula.core.compiler.DeliveryFinalizer

internal class BundledFrontendUnpacker(
    private val finalizer: DeliveryFinalizer,
    private val frontend: FrontendApp.BundledFrontend,
    private val appCssFile: Path
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        finalizer.copyZipContents(
            fileName = frontend.resourceZip.toString(),
            frontend.resourceZip.openStream(),
            frontend.url
        )
        // The css path is given by the caller, so this read only succeeds if the zip contained
        // that file.
        return Files.readString(appCssFile)
    }
}
