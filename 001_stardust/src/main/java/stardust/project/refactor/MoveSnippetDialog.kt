package stardust.project.refactor

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.usageView.UsageInfo
import stardust.ui.topic.PresentableTopic
import stardust.util.StardustBundle
import java.awt.BorderLayout
import java.util.function.Consumer
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ListSelectionModel

/**
 * Lets the user pick the topic a snippet moves to. The candidates are listed by title and file
 * name, sorted by title; the dialog also tells how many includes of the snippet will be pointed at
 * the new topic. On OK the chosen topic is kept in [data] and its file is handed to [consumer];
 * Cancel hands nothing.
 */
class MoveSnippetDialog private constructor(
    private val project: Project,
    private val candidates: List<PresentableTopic>,
    private val referenceAttribute: XmlAttributeValue?,
    private val data: TopicData,
    private val usages: List<UsageInfo>,
    private val consumer: Consumer<PsiFile>,
) : DialogWrapper(project) {

    private val topicList = JBList(DefaultListModel<PresentableTopic>().apply {
        candidates.sortedBy { (it.title ?: it.id).lowercase() }.forEach { addElement(it) }
    }).apply {
        selectionMode = ListSelectionModel.SINGLE_SELECTION
        cellRenderer = PresentableTopic.ListRenderer()
        // A topic chosen before, e.g. when the dialog is opened again with the same data, stays chosen.
        data.topic?.let { setSelectedValue(it, true) }
    }

    init {
        title = StardustBundle.message("MoveSnippetDialog.title")
        init()
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel(BorderLayout(0, 6))
        val snippetId = referenceAttribute?.value.orEmpty()
        panel.add(JLabel(StardustBundle.message("MoveSnippetDialog.target", snippetId)), BorderLayout.NORTH)
        panel.add(JBScrollPane(topicList), BorderLayout.CENTER)
        panel.add(JLabel(StardustBundle.message("MoveSnippetDialog.usages", usages.size)), BorderLayout.SOUTH)
        return panel
    }

    override fun getPreferredFocusedComponent(): JComponent = topicList

    override fun doValidate(): ValidationInfo? =
        if (topicList.selectedValue == null) ValidationInfo(StardustBundle.message("MoveSnippetDialog.no.target"), topicList)
        else null

    /**
     * The consumer is called only when the chosen topic still has PSI, e.g. not after its file was
     * deleted while the dialog was open.
     */
    fun showAndApplyData() {
        if (!showAndGet()) return
        val topic = topicList.selectedValue ?: return
        data.topic = topic
        val psiFile = PsiManager.getInstance(project).findFile(topic.file) ?: return
        consumer.accept(psiFile)
    }

    companion object {
        fun getInstance(
            project: Project,
            candidates: List<PresentableTopic>,
            referenceAttribute: XmlAttributeValue?,
            data: TopicData,
            usages: List<UsageInfo>,
            consumer: Consumer<PsiFile>,
        ): MoveSnippetDialog = MoveSnippetDialog(project, candidates, referenceAttribute, data, usages, consumer)
    }
}
