/*
 * Marker for content references; adds nothing to PsiReference.
 */
package stardust.project.navigation;

import com.intellij.psi.PsiReference;

public interface StardustContentReference extends PsiReference {
}
