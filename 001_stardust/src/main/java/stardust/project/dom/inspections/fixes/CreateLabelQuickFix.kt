/*
 * Adds a missing label definition to the product's labels list file and lets the user fill in its
 * fields through a live template. applyFix reads the ref of the tag the problem was reported on,
 * creates the labels list if there is none, opens labels.list in an editor and puts the caret just
 * before the closing tag of the list root. Each subclass supplies the tag name and attributes
 * through createLabelTag. The shared companion helper turns them into a template, starts it at the
 * caret and reformats the file.
 */
package stardust.project.dom.inspections.fixes

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.resolveFromRootOrRelative
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTokenType
import com.intellij.writerside.nebula.services.withNebula
import nebula.util.readActionIfNeeded
import stardust.project.HelpSolution
import stardust.project.createLabelsListIfNotExists
import stardust.util.StardustBundle

/**
 * Quick Fix that adds a missing label to the labels list and lets the user fill it in.
 */
abstract class CreateLabelQuickFix : LocalQuickFix {


    companion object {
        class CreatePrimaryLabelQuickFix : CreateLabelQuickFix() {
            override fun getName(): String {
                return StardustBundle.message("intention.name.create.new.primary.label")
            }

            /**
             * The id is prefilled with the reference, while name and short-name start empty for
             * the user to type.
             */
            override fun createLabelTag(editor: Editor, project: Project, ref: String) {
                createAndApplyTemplateTag(
                    editor = editor,
                    project = project,
                    tag = "primary-label",
                    attrs = mapOf("id" to ref, "name" to "", "short-name" to ""),
                    withBody = true
                )
            }
        }

        class CreateSecondaryLabelQuickFix : CreateLabelQuickFix() {
            override fun getName(): String {
                return StardustBundle.message("intention.name.create.new.secondary.label")
            }

            override fun createLabelTag(editor: Editor, project: Project, ref: String) {
                // Same as the primary form but without short-name, so the user steps through id,
                // name and the description body.
                createAndApplyTemplateTag(editor, project, "secondary-label", mapOf("id" to ref, "name" to ""), true)
            }

        }

        /**
         * Template variable that holds the tag body text; it is only added when withBody is true.
         */
        private const val DESCRIPTION_VARIABLE = "description"

        /**
         * Template variable names drop spaces and hyphens, so short-name becomes shortname and is
         * referenced as $shortname$.
         */
        private fun toVariableName(attrName: String): String {
            return attrName.lowercase().replace(" ", "").replace("-", "")
        }

        private fun createAndApplyTemplateTag(
            editor: Editor,
            project: Project,
            tag: String,
            attrs: Map<String, String>,
            withBody: Boolean,
        ) {
            val templateManager = TemplateManager.getInstance(project)

            // Each attribute becomes a reference to a template variable of its own, so id turns
            // into id="$id$".
            val attributeVariables: String = attrs.entries.map {
                val (k, _) = it
                "$k=\"$${toVariableName(k)}$\""
            }.joinToString(" ")

            // For secondary-label with id and name this yields <secondary-label id="$id$"
            // name="$name$">$description$</secondary-label>.
            val templateText = if (withBody) {
                "<$tag $attributeVariables>$${toVariableName(DESCRIPTION_VARIABLE)}$</$tag>"
            } else {
                "<$tag $attributeVariables/>"
            }

            val template = templateManager.createTemplate("", "", templateText)

            // The map value serves as both the expression and the default of each variable, and
            // the last argument makes the template stop at every variable.
            for ((k, v) in attrs) {
                template.addVariable(toVariableName(k), TextExpression(v), TextExpression(v), true)
            }
            if (withBody) {
                template.addVariable(
                    toVariableName(DESCRIPTION_VARIABLE),
                    TextExpression(""),
                    TextExpression(""),
                    true
                )
            }

            // startTemplate inserts the text at the caret, which applyFix has already placed
            // before the closing tag of the labels list.
            ApplicationManager.getApplication().runWriteAction { templateManager.startTemplate(editor, template) }

            // The whole file is reformatted afterwards so that the inserted tag gets proper
            // indentation.
            val codeStyleManager = CodeStyleManager.getInstance(project)
            codeStyleManager.reformat(
                PsiDocumentManager.getInstance(project).getPsiFile(editor.document)!!
            )

        }
    }

    /**
     * No preview is offered, since the fix edits labels.list rather than the file that holds the
     * problem.
     */
    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }

    abstract fun createLabelTag(editor: Editor, project: Project, ref: String)

    /**
     * The family name reuses the name that each subclass defines.
     */
    override fun getFamilyName(): String {
        return name
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {

        // Only tags that carry a ref attribute are handled; for anything else the fix does
        // nothing.
        val tag = descriptor.psiElement as? XmlTag ?: return
        val labelRef = tag.getAttributeValue("ref") ?: return
        val currentSolution = HelpSolution.getInstance(project)

        // Create an empty labels list if there is none yet
        currentSolution.currentProduct?.helpModule?.createLabelsListIfNotExists()
        // A synchronous refresh lets the virtual file system see a labels list file that was just
        // created, so the lookups below can find it.
        VirtualFileManager.getInstance().syncRefresh()

        // Find LabelsListRoot
        val labelsListRoot = project.withNebula { snapshot ->
            snapshot.solution.solution.currentProduct?.labelsModelOwner
        }?.let { labelsModelOwner ->
            labelsModelOwner.root



        } ?: return

        val projectRootDir = currentSolution.currentProduct?.helpModule?.root ?: return

        val labelListFile = projectRootDir.resolveFromRootOrRelative("labels.list") ?: return

        // Opens labels.list and focuses its editor; the returned editor is where the template
        // runs.
        val editor = readActionIfNeeded {
            val descriptor = OpenFileDescriptor(project, labelListFile)
            return@readActionIfNeeded FileEditorManager.getInstance(project).openTextEditor(
                descriptor,
                true
            )
        } ?: return

        (labelsListRoot.baseElement as XmlTag?)?.let { baseElement ->
            val endMarker =
                baseElement.children.single { psiElement -> psiElement.node.elementType == XmlTokenType.XML_END_TAG_START }
            // The caret goes to the start of the root's closing tag, so the new label is appended
            // as the root's last child.
            editor.caretModel.moveToOffset(endMarker.textOffset)
            ApplicationManager.getApplication().runWriteAction {
                createLabelTag(editor, project, labelRef)
            }
        }
    }


}
