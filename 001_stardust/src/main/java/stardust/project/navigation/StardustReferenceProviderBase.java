/*
 * Base for reference providers that also report the element pattern under which the contributor
 * registers them.
 */
package stardust.project.navigation;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiReferenceProvider;

import org.jetbrains.annotations.NotNull;

public abstract class StardustReferenceProviderBase extends PsiReferenceProvider {

  @NotNull
  abstract public ElementPattern getPattern();
}
