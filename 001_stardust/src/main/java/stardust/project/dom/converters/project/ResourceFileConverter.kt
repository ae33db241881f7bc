/*
 * Resolves a file name to a PsiFile by searching the context's module, scoped to the "resources"
 * child of the module root, and writes a file back as its bare name.
 */
package stardust.project.dom.converters.project

import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.xml.ConvertContext
import com.intellij.util.xml.Converter
import stardust.project.HelpSolution

internal class ResourceFileConverter : Converter<PsiFile>() {

    override fun fromString(s: String?, convertContext: ConvertContext): PsiFile? {
        if (s == null) return null
        val module = HelpSolution.moduleFromContext(convertContext) ?: return null
        val file = module.findFileByName(s, module.root.findChild("resources")) ?: return null
        return PsiManager.getInstance(module.ideaProject).findFile(file)
    }

    /**
     * Only the name is written, so reading it back relies on the name lookup.
     */
    override fun toString(psiFile: PsiFile?, convertContext: ConvertContext): String? = psiFile?.name
}
