// Stand-in for the host platform's CodeFoldingManager: builds an editor's fold regions from the folding builders the
// plug-in descriptor registers (<lang.foldingBuilder>) for the file's language; foldings(file) lists them for the start, describe(region)
// an editor's region in its current state.
package com.intellij.codeInsight.folding;

import com.intellij.codeInspection.InspectionEngine;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingBuilderEx;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import host.Extensions;
import host.PluginDescriptor;

import java.util.ArrayList;
import java.util.List;

public final class CodeFoldingManager {
  private static final Key<String> BUILDER = Key.create("the folding builder that gave a fold region");
  private final Project project;

  private CodeFoldingManager(Project project) {
    this.project = project;
  }

  public static CodeFoldingManager getInstance(Project project) {
    return new CodeFoldingManager(project);
  }

  /** One fold region a builder offers: its range, placeholder and whether it starts collapsed. */
  public record Folding(String builder, FoldingDescriptor descriptor, String placeholder, boolean collapsedByDefault) {
    @Override
    public String toString() {
      return descriptor.getRange() + " '" + placeholder + "'" + (collapsedByDefault ? " collapsed" : "") + " (" + builder + ")";
    }
  }

  public static List<Folding> foldings(PsiFile file, Document document) {
    List<Folding> result = new ArrayList<>();
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.lang.foldingBuilder")) {
      if (!InspectionEngine.fitsLanguage(element.attr("language"), file)) continue;
      try {
        if (!(Extensions.instance(element) instanceof FoldingBuilder builder)) continue;
        FoldingDescriptor[] descriptors = builder instanceof FoldingBuilderEx ex
                                          ? ex.buildFoldRegions(file, document, false)
                                          : builder.buildFoldRegions(file.getNode(), document);
        for (FoldingDescriptor descriptor : descriptors) {
          result.add(new Folding(builder.getClass().getSimpleName(), descriptor, builder.getPlaceholderText(descriptor.getElement()),
                                 builder.isCollapsedByDefault(descriptor.getElement())));
        }
      }
      catch (RuntimeException | LinkageError e) {
        Logger.getInstance(CodeFoldingManager.class).error("Folding builder " + element + " failed", e);
      }
    }
    return result;
  }

  /** Rebuilds the editor's fold regions from the registered builders; a region that stays (the same range) keeps its state. */
  public void updateFoldRegions(Editor editor) {
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    FoldRegion[] before = editor.getFoldingModel().getAllFoldRegions();
    editor.getFoldingModel().clearFoldRegions();
    if (file == null) return;
    for (Folding folding : foldings(file, editor.getDocument())) {
      FoldRegion region = new FoldRegion(folding.descriptor().getRange().getStartOffset(), folding.descriptor().getRange().getEndOffset(),
                                         folding.placeholder(), folding.descriptor().getGroup());
      region.putUserData(BUILDER, folding.builder());
      region.setExpanded(!folding.collapsedByDefault());
      for (FoldRegion old : before) {
        if (old.getStartOffset() == region.getStartOffset() && old.getEndOffset() == region.getEndOffset()) region.setExpanded(old.isExpanded());
      }
      editor.getFoldingModel().addRegion(region);
    }
  }

  /** An editor's region as the start prints it: range, placeholder, whether it is collapsed now, and its builder. */
  public static String describe(FoldRegion region) {
    return new TextRange(region.getStartOffset(), region.getEndOffset()) + " '" + region.getPlaceholderText() + "'"
           + (region.isExpanded() ? "" : " collapsed") + " (" + region.getUserData(BUILDER) + ")";
  }
}
