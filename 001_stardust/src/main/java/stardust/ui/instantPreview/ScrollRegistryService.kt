/*
 * Reads the scroll-sync settings from the IDE registry as enum values. Each property access reads
 * the registry again rather than caching the value.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.registry.Registry

@Service(Service.Level.APP)
internal class ScrollRegistryService {

    companion object {
        private const val SCROLL_REGISTRY_PREFIX = "writerside.sync.scroll"
        private const val SCROLL_TYPE_REGISTRY_KEY = "$SCROLL_REGISTRY_PREFIX.scroll-type"
        private const val PREVIEW_SCROLL_TO_POSITION_REGISTRY_KEY =
            "$SCROLL_REGISTRY_PREFIX.preview-scroll-to-position"

        internal fun getInstance(): ScrollRegistryService =
            ApplicationManager.getApplication().getService(ScrollRegistryService::class.java)
    }

    /**
     * valueOf throws IllegalArgumentException unless the registry string exactly matches a
     * constant name.
     */
    val scrollType: ScrollType
        get() = ScrollType.valueOf(Registry.stringValue(SCROLL_TYPE_REGISTRY_KEY))

    val previewScrollToPosition: PreviewScrollToPosition
        get() = PreviewScrollToPosition.valueOf(
            Registry.stringValue(PREVIEW_SCROLL_TO_POSITION_REGISTRY_KEY)
        )
}
