/*
 * Quick fix that hands the work to `AddElementIdIntention.doCreateId`, passing the editor found
 * for the problem's element and that element's containing file.
 */
package com.intellij.writerside.intentions

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiEditorUtil
import stardust.util.StardustBundle

class AddElementIdQuickFix : LocalQuickFix {
    override fun getName(): String = StardustBundle.message("intention.add.id.attribute.to.element")

    /**
     * The family name reuses the display name.
     */
    override fun getFamilyName(): String = name
    override fun applyFix(project: Project, problemDescriptor: ProblemDescriptor) {
        AddElementIdIntention.doCreateId(project, PsiEditorUtil.findEditor(problemDescriptor.psiElement), problemDescriptor.psiElement.containingFile)
    }
}
