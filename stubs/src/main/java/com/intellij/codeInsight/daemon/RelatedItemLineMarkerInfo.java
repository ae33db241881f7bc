// Stand-in for the host platform's RelatedItemLineMarkerInfo: a gutter icon that also lists related items to go to.
package com.intellij.codeInsight.daemon;

import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;

public class RelatedItemLineMarkerInfo<T extends PsiElement> extends LineMarkerInfo<T> {
  private final Supplier<? extends Collection<? extends GotoRelatedItem>> targets;

  public RelatedItemLineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                                   GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment,
                                   Supplier<? extends Collection<? extends GotoRelatedItem>> targets) {
    super(element, range, icon, tooltipProvider, navHandler, alignment);
    this.targets = targets;
  }

  public Collection<? extends GotoRelatedItem> createGotoRelatedItems() {
    // Calls the supplier again on each call, while the platform computes the targets once, lazily,
    // and keeps them.
    return targets.get();
  }
}
