/*
 * Pairs a topic title with its file for a chooser list. The renderer draws the title, then the
 * file's presentable name in a small grayed style, and textContent joins the same two parts for
 * filtering. Instances come from TOC elements that have a base topic, and getArticleInstance
 * resolves the file back to an Article through the project's PSI.
 */
package stardust.ui.topic

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.SimpleColoredRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.UIUtil
import org.apache.commons.text.StringEscapeUtils
import stardust.project.content.article.model.Article
import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle
import java.awt.Component
import javax.swing.JList
import javax.swing.ListCellRenderer

class PresentableTopic(val title: String?, val file: VirtualFile) {

    /**
     * A null title is written as the text "null", so the filter text then starts with "null ".
     */
    val textContent: String = "$title ${file.presentableName}"
    val id: String = file.name

    fun getArticleInstance(project: Project): Article? {
        return PsiManager.getInstance(project).findFile(file)?.let { Article.getInstance(it) }
    }

    class ListRenderer : ListCellRenderer<PresentableTopic> {

        override fun getListCellRendererComponent(list: JList<out PresentableTopic>, value: PresentableTopic?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
            val renderer = SimpleColoredRenderer()

            // A non-negative index reads the item from the list model instead of using value; a
            // negative index falls back to value, and a null item yields a blank renderer.
            val tocElement = (if (index >= 0) list.model.getElementAt(index) else value) ?: return renderer

            renderer.background = UIUtil.getListBackground(isSelected, cellHasFocus)

            // HTML entities are decoded, e.g. "A &amp; B" becomes "A & B"; a null title or a null
            // unescape result shows the bundle's missing-title message.
            val safeTitle = tocElement.title?.let {
                StringEscapeUtils.unescapeHtml4(it) ?: StardustBundle.message("ui.topic.listing.missing.title")
            } ?: StardustBundle.message("ui.topic.listing.missing.title")
            renderer.append("$safeTitle ", SimpleTextAttributes.REGULAR_ATTRIBUTES)

            renderer.append(tocElement.file.presentableName, SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES)

            return renderer
        }
    }


    companion object {
        fun fromTocElement(element: TocElement): PresentableTopic? {
            val text = element.getTreeNodeName(element.parentProduct, false)

            // Returns null when the element has no base topic.
            return element.baseTopic?.let { PresentableTopic(text, it.associatedFile.virtualFile) }
        }

        /**
         * A fixed sample entry backed by a DummyEmptyFile, so it needs no real project file.
         */
        val TYPICAL = PresentableTopic("Publish documentation on marketplace", DummyEmptyFile("publish_documentation.topic"))
    }
}
