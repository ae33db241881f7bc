/*
 * Holds plugin-wide constants and helpers: the plugin id, its two tool window ids, its
 * notification group and its file template names, plus lookups that resolve those ids when called.
 * The first logAndShowNotification overload builds every notification. The icon-and-subtitle
 * overload sends its values through that overload's adjustment lambda, and the result ends up in
 * Utils.log with the chosen ShowPopupTooltip. Resource reading needs nothing else in this object,
 * while the balloon helper reuses the main tool window id.
 */
package stardust.util

import com.intellij.ide.plugins.PluginManager
import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.FoldingGroup
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager

import javax.swing.Icon
import javax.swing.event.HyperlinkEvent

import nebula.core.compiler.problemsDisabledForExternalUsers

object Writerside {
    const val PLUGIN_ID = "com.jetbrains.writerside"
    const val DISPLAY_NAME = "Writerside"
    /**
     * One shared instance: regions in the same folding group fold and unfold together, so callers
     * wanting that shared behaviour must reuse this value rather than create a new group.
     */
    val wrsTopicRootElementFoldingGroup: FoldingGroup = FoldingGroup.newGroup("writerside.topic.root.element")

    /**
     * ToolWindow ID.
     */
    const val MAIN_TOOL_WINDOW_ID = "Writerside"

    /**
     * ToolWindow ID.
     */
    const val PREVIEW_TOOL_WINDOW_ID = "Writerside Preview"

    /** Default extension for new topics. */
    const val DEFAULT_TOPIC_EXTENSION: String = "md"

    /**
     * Resolved on every access; the !! throws if no plugin with PLUGIN_ID is registered.
     */
    val pluginId: PluginId
        get() = PluginId.findId(PLUGIN_ID)!!

    /**
     * Yields the literal "<not enabled>" when no enabled plugin matches, so the result is never
     * null.
     */
    val pluginVersion: String
        get() = PluginManager.getInstance().findEnabledPlugin(pluginId)?.version ?: "<not enabled>"

    fun findMainToolWindow(project: Project): ToolWindow? = findToolWindow(project, MAIN_TOOL_WINDOW_ID)
    fun findArticlePreview(project: Project): ToolWindow? = findToolWindow(project, PREVIEW_TOOL_WINDOW_ID)

    private fun findToolWindow(project: Project, id: String): ToolWindow? =
            ToolWindowManager.getInstance(project).getToolWindow(id)

    /**
     * Read once when the object is initialized; later changes to the source value are not
     * reflected here.
     */
    val disabledForMVP = problemsDisabledForExternalUsers

    // Names should be equal to stardust.util.Writerside.DefaultFileTemplates
    val hiddenFileTemplates = listOf(
            "Writerside XML ApiDoc schema",
            "Writerside XML ApiDoc endpoint",
            "Writerside XML ApiDoc apidoc",
            "Writerside MD ApiDoc schema",
            "Writerside MD ApiDoc endpoint",
            "Writerside MD ApiDoc apidoc",
    )

    /**
     * Forwarded unchanged to Utils.log; nothing in this object branches on it.
     */
    enum class ShowPopupTooltip {
        NEVER,
        WHEN_NOTIFICATION_TOOL_WINDOW_IS_HIDDEN,
        ALWAYS,
    }

    const val NOTIFICATION_GROUP_NAME = "Writerside"

    /**
     * Builds a notification in the NOTIFICATION_GROUP_NAME group, applies the optional listener
     * and the adjustment, then logs it; here logProject may be null, unlike in the icon overload.
     */
    @JvmOverloads
    fun logAndShowNotification(
            @NlsContexts.NotificationTitle notificationTitle: String,
            @NlsContexts.NotificationContent notificationContent: String,
            notificationType: NotificationType,
            notificationListener: NotificationListener? = null,
            adjustNotification: Notification.() -> Unit = { },
            logProject: Project?,
            showPopupTooltip: ShowPopupTooltip,
    ) {
        val notification = Notification(NOTIFICATION_GROUP_NAME, notificationTitle, notificationContent, notificationType)
        if (notificationListener != null) {
            // Assigned only when given, so a null argument leaves the notification's own listener
            // in place.
            notification.listener = notificationListener
        }
        // Runs after the listener is set, so the lambda can still replace it or set fields the
        // constructor does not take.
        adjustNotification(notification)
        Utils.log(notification, logProject, showPopupTooltip)
    }

    fun logAndShowNotification(
            notificationIcon: Icon,
            @NlsContexts.NotificationTitle notificationTitle: String,
            @NlsContexts.NotificationTitle notificationSubtitle: String,
            @NlsContexts.NotificationContent notificationContent: String,
            notificationType: NotificationType,
            notificationListener: NotificationListener? = null,
            logProject: Project,
            showPopupTooltip: ShowPopupTooltip,
    ) {
        // Delegates to the base overload, setting the icon and subtitle through the adjustment
        // lambda.
        logAndShowNotification(
                notificationTitle, notificationContent, notificationType,
                notificationListener,
                {
                    icon = notificationIcon
                    subtitle = notificationSubtitle
                },
                logProject, showPopupTooltip,
        )
    }

    object DefaultFileTemplates {
        const val STARTER_MD_TEMPLATE = "Writerside Starter MD Topic"
        const val APIDOC_ENDPOINT_TEMPLATE_MD = "Writerside MD ApiDoc endpoint"
        const val APIDOC_SCHEMA_TEMPLATE_MD = "Writerside MD ApiDoc schema"
        const val APIDOC_APIDOC_TEMPLATE_MD = "Writerside MD ApiDoc apidoc"
        const val APIDOC_SCHEMA_TEMPLATE_XML = "Writerside XML ApiDoc schema"
        const val APIDOC_ENDPOINT_TEMPLATE_XML = "Writerside XML ApiDoc endpoint"
        const val APIDOC_APIDOC_TEMPLATE_XML = "Writerside XML ApiDoc apidoc"
        const val EMPTY_MD_TEMPLATE = "Writerside Empty MD Topic"
        const val EMPTY_XML_TEMPLATE = "Writerside Empty XML Topic"
        const val HOW_TO_MD_TEMPLATE = "Writerside How to MD Topic"
        const val HOW_TO_XML_TEMPLATE = "Writerside How to XML Topic"
        const val OVERVIEW_MD_TEMPLATE = "Writerside Overview MD Topic"
        const val OVERVIEW_XML_TEMPLATE = "Writerside Overview XML Topic"
        const val REFERENCE_MD_TEMPLATE = "Writerside Reference MD Topic"
        const val REFERENCE_XML_TEMPLATE = "Writerside Reference XML Topic"
        const val TUTORIAL_MD_TEMPLATE = "Writerside Tutorial MD Topic"
        const val TUTORIAL_XML_TEMPLATE = "Writerside Tutorial XML Topic"

        const val INSTANCE_TOC_FILE = "Writerside Instance Profile"
        const val CFG_FILE_TEMPLATE = "Writerside Project Descriptor"
        const val RESOURCES_LIST_TEMPLATE = "Writerside Resources List"
        const val TAGS_LIST_TEMPLATE = "Writerside Tags List"
        const val VARIABLES_LIST_TEMPLATE = "Writerside Var List"
        const val CATEGORY_LIST_TEMPLATE = "Writerside Category List"
        const val REDIRECTION_RULES_TEMPLATE = "Writerside Redir Rules"
        const val GLOSSARY_TEMPLATE = "Writerside Glossary"
        const val BUILDPROFILES_TEMPLATE = "Writerside Build Profiles"
        const val LABELS_LIST_TEMPLATE = "Writerside Labels List"
        const val BUILD_GROUPS_TEMPLATE = "Writerside Build Groups"
    }

    /**
     * Reads the content of a file in a module's resources directory.
     * @param name Name of the file in the resources folder.
     * @param folder Folder to look.
     */
    fun getResourcesFileContent(name: String, folder: String?): ByteArray? {
        return try {
            // With folder "x" and name "a.txt", the lookup first tries x/a.txt relative to this
            // class's package, then /x/a.txt from the classpath root.
            val fullName = if (folder == null) name else "$folder/$name"
            val resUrl = this::class.java.getResource(fullName) ?: this::class.java.getResource("/$fullName")
            // If both lookups returned null, the !! throws here and the catch turns it into a
            // logged error and a null result; use closes the stream.
            resUrl!!.openStream().use { it.readAllBytes() }
        } catch (t: Throwable) {
            // Control-flow exceptions are rethrown without logging so they keep propagating.
            if (t is ControlFlowException) throw t
            Logger.getInstance(Writerside::class.java)
                    .error("Could not read resource `$name`, folder: `$folder`", t)
            null
        }
    }

    fun showBaloonInMainToolWindow(project: Project, message: String, type: MessageType, notification: Notification?) {
        ToolWindowManager.getInstance(project).notifyByBalloon(
                MAIN_TOOL_WINDOW_ID,
                type,
                message,
                null
        ) {
            // Only activated links are forwarded, and only when a notification was passed; its
            // listener then handles the balloon's event as though the link were in the
            // notification.
            if (it.eventType == HyperlinkEvent.EventType.ACTIVATED && notification != null) {
                notification.listener?.hyperlinkUpdate(notification, it)
            }
        }
    }
}
