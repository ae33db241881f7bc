/*
 * Narrows the inherited directory accessor to an attribute holding a plain string value.
 */
package stardust.project.dom.config.descriptor

import com.intellij.psi.PsiDirectory
import com.intellij.util.xml.GenericAttributeValue
import stardust.project.dom.config.descriptor.base.BaseDirSource

abstract class OpenApiSource : BaseDirSource<PsiDirectory>() {
    abstract override fun getDir(): GenericAttributeValue<String>
}
