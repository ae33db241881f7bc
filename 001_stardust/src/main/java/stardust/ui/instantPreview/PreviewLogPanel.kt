/*
 * Shows a read-only HTML log in a scroll pane. Messages are appended to the end of the current
 * document, and clicked links jump to source locations. Each link's href is looked up in a map
 * from a location's uniqueId to the location passed to registerHyperlink. clear() replaces the
 * document and empties that map, so links printed before it stop resolving.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.ExtendableHTMLViewFactory
import com.intellij.util.ui.HTMLEditorKitBuilder

import java.awt.BorderLayout
import java.text.MessageFormat
import java.util.Optional

import javax.swing.JEditorPane
import javax.swing.ScrollPaneConstants
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener
import javax.swing.text.html.HTMLDocument
import javax.swing.text.html.HTMLEditorKit

import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelElementLocation

class PreviewLogPanel : JBPanel<JBPanel<*>>() {
    /**
     * Keyed by uniqueId, so registering a second location with the same id replaces the first.
     */
    private val myTargets: MutableMap<String?, ModelElementLocation?> = HashMap<String?, ModelElementLocation?>()
    /**
     * Null only until clear() runs in init; appendHtml does nothing while it is null.
     */
    private var document: HTMLDocument? = null
    private val editorPane: JEditorPane
    private val htmlEditorKit: HTMLEditorKit

    init {
        layout = BorderLayout()
        editorPane = JEditorPane()
        editorPane.setContentType("text/html")
        editorPane.setEditable(false)
        editorPane.addHyperlinkListener(LogHyperLinkProcessor())
        val scrollPane = JBScrollPane(editorPane)
        scrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
        scrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
        add(scrollPane, BorderLayout.CENTER)

        // Image sources in the HTML are handed to findPreviewProblemsIcon to obtain their icons.
        val customIcons = ExtendableHTMLViewFactory.Extensions.icons { src: String -> findPreviewProblemsIcon(src) }
        htmlEditorKit = HTMLEditorKitBuilder().replaceViewFactoryExtensions(customIcons).build()
        htmlEditorKit.styleSheet.addRule(STYLESHEET)
        editorPane.setEditorKit(htmlEditorKit)
        // Must come after setEditorKit, which installs its own fresh document. Calling clear()
        // last makes the pane show the document this field holds.
        clear()
    }

    fun printMessage(message: String) {
        // The message is inserted without escaping, so any markup in it is rendered as HTML.
        appendHtml(MessageFormat.format("<p class=\"message\">{0}</p>", message))
    }

    fun appendHtml(html: String?) {
        try {
            document?.let {
                // Inserting at the document length appends the fragment at the very end.
                htmlEditorKit.insertHTML(it, it.getLength(), html, 0, 0, null)
            }
        } catch (e: Exception) {
            // Failures are only logged, so a malformed fragment leaves the existing log as it was.
            Logger.getInstance(PreviewLogPanel::class.java).error(e)
        }
    }

    fun registerHyperlink(location: ModelElementLocation) {
        // Lookup happens at click time, so registration may come before or after printing the
        // link. It must come after the last clear(), which empties the map.
        myTargets[location.uniqueId] = location
    }

    fun printProblemInfo(problems: List<RuntimeProblem>, currentArticleId: String?) {
        printProblems(problems, currentArticleId)
    }

    fun clear() {
        document = htmlEditorKit.createDefaultDocument() as HTMLDocument
        editorPane.setDocument(document)
        myTargets.clear()
    }

    // Opens the source location registered for the clicked link.
    private inner class LogHyperLinkProcessor : HyperlinkListener {
        override fun hyperlinkUpdate(e: HyperlinkEvent) {
            // Only clicks navigate; hover enter and exit events are ignored.
            if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) {
                val description = e.getDescription()
                if (!StringUtil.isEmptyOrSpaces(description)) {
                    val location = myTargets[description]
                    if (location != null) {
                        val project = location.project
                        if (project != null) {
                            val lineColumn = location.startLineColumn
                            // A missing PsiFile or virtual file ends the chain quietly. Otherwise
                            // navigate(true) opens the file at the location's start line and
                            // column and requests focus.
                            Optional.ofNullable(location.getPsiFile())
                                .map { obj: PsiFile -> obj.virtualFile }
                                .flatMap { file: VirtualFile? ->
                                    Optional.ofNullable<OpenFileDescriptor>(
                                        file?.let { OpenFileDescriptor(project, it, lineColumn.line, lineColumn.column) }
                                    )
                                }
                                .ifPresent { descriptor -> descriptor.navigate(true) }
                        }
                    }
                }
            }
        }
    }
}
