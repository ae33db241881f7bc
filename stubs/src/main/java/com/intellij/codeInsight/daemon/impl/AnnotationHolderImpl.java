// Stand-in for the host platform's AnnotationHolderImpl: collects the annotations that annotators and external
// annotators report on a file (run(file) runs the registered ones, for the start to print).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import host.Extensions;
import host.PluginDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * afterEndOfLine is ignored here: the builder returns itself and records nothing, unlike the
 * platform, which marks the annotation to show after the end of the line. create() also adds the
 * annotation without checking that its range lies inside the element being annotated, which the
 * platform's holder rejects. The current element that a builder without a range falls back to is
 * set by run, annotate and runInBatch before each annotator or external annotator call.
 */
public class AnnotationHolderImpl implements AnnotationHolder {
  private final List<Annotation> annotations = new ArrayList<>();
  private final boolean batchMode;
  private PsiElement currentElement;

  public AnnotationHolderImpl(boolean batchMode) {
    this.batchMode = batchMode;
  }

  /** Runs the registered annotators on every element of the file, then the external annotators. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static List<Annotation> run(PsiFile file) {
    AnnotationHolderImpl holder = annotate(file);
    // External annotators are handed an editor of the file, as when it is open.
    com.intellij.openapi.editor.Document document = com.intellij.psi.PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    com.intellij.openapi.editor.Editor editor = document == null ? null
      : com.intellij.openapi.editor.EditorFactory.getInstance().createEditor(document, file.getProject(), file.getVirtualFile(), true);
    try {
      for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.externalAnnotator")) {
        if (editor == null || !InspectionEngine.fitsLanguage(element.attr("language"), file)) continue;
        try {
          if (!(Extensions.instance(element) instanceof ExternalAnnotator annotator)) continue;
          Object info = annotator.collectInformation(file, editor, false);
          if (info == null) continue;
          Object result = annotator.doAnnotate(info);
          holder.currentElement = file;
          annotator.apply(file, result, holder);
        }
        catch (RuntimeException | LinkageError e) {
          com.intellij.openapi.diagnostic.Logger.getInstance(AnnotationHolderImpl.class).error("External annotator " + element + " failed", e);
        }
      }
    }
    finally {
      if (editor != null) com.intellij.openapi.editor.EditorFactory.getInstance().releaseEditor(editor);
    }
    return holder.getAnnotations();
  }

  /** Runs the registered annotators (not the external ones) on every element of the file, as the daemon does for an editor that opens. */
  public static AnnotationHolderImpl annotate(PsiFile file) {
    AnnotationHolderImpl holder = new AnnotationHolderImpl(false);
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.annotator")) {
      if (!InspectionEngine.fitsLanguage(element.attr("language"), file)) continue;
      try {
        if (!(Extensions.instance(element) instanceof Annotator annotator)) continue;
        annotate(file, annotator, holder);
      }
      catch (RuntimeException | LinkageError e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(AnnotationHolderImpl.class).error("Annotator " + element + " failed", e);
      }
    }
    return holder;
  }

  /** Runs one external annotator as a batch inspection does: without an editor, the holder in batch mode. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static List<Annotation> runInBatch(PsiFile file, ExternalAnnotator annotator) {
    AnnotationHolderImpl holder = new AnnotationHolderImpl(true);
    Object info = annotator.collectInformation(file);
    if (info == null) return holder.getAnnotations();
    Object result = annotator.doAnnotate(info);
    holder.currentElement = file;
    annotator.apply(file, result, holder);
    return holder.getAnnotations();
  }

  private static void annotate(PsiElement element, Annotator annotator, AnnotationHolderImpl holder) {
    holder.currentElement = element;
    annotator.annotate(element, holder);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) annotate(child, annotator, holder);
  }

  public List<Annotation> getAnnotations() {
    return annotations;
  }

  @Override
  public boolean isBatchMode() {
    return batchMode;
  }

  @Override
  public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) {
    return new Builder(severity, message);
  }

  @Override
  public AnnotationBuilder newSilentAnnotation(HighlightSeverity severity) {
    return new Builder(severity, null);
  }

  private final class Builder implements AnnotationBuilder {
    private final HighlightSeverity severity;
    private final String message;
    private TextRange range;
    private boolean fileLevel;
    private String tooltip;
    private TextAttributesKey key;
    private TextAttributes attributes;
    private final List<IntentionAction> fixes = new ArrayList<>();

    Builder(HighlightSeverity severity, String message) {
      this.severity = severity;
      this.message = message;
    }

    @Override
    public AnnotationBuilder range(TextRange range) {
      this.range = range;
      return this;
    }

    @Override
    public AnnotationBuilder range(ASTNode element) {
      this.range = element.getTextRange();
      return this;
    }

    @Override
    public AnnotationBuilder range(PsiElement element) {
      this.range = element.getTextRange();
      return this;
    }

    @Override
    public AnnotationBuilder fileLevel() {
      this.fileLevel = true;
      return this;
    }

    @Override
    public AnnotationBuilder tooltip(String tooltip) {
      this.tooltip = tooltip;
      return this;
    }

    @Override
    public AnnotationBuilder textAttributes(TextAttributesKey key) {
      this.key = key;
      return this;
    }

    @Override
    public AnnotationBuilder enforcedTextAttributes(TextAttributes attributes) {
      this.attributes = attributes;
      return this;
    }

    @Override
    public AnnotationBuilder withFix(IntentionAction fix) {
      fixes.add(fix);
      return this;
    }

    @Override
    public AnnotationBuilder afterEndOfLine() {
      return this;
    }

    @Override
    public void create() {
      TextRange r = range != null ? range : currentElement != null ? currentElement.getTextRange() : TextRange.EMPTY_RANGE;
      annotations.add(new Annotation(r.getStartOffset(), r.getEndOffset(), severity, message, tooltip != null ? tooltip : message,
                                     key, attributes, fileLevel, List.copyOf(fixes)));
    }
  }
}
