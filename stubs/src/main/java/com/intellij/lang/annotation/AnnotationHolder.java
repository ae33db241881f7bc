// Stand-in for the host platform's AnnotationHolder: takes the annotations an annotator creates.
package com.intellij.lang.annotation;

public interface AnnotationHolder {
  AnnotationBuilder newAnnotation(HighlightSeverity severity, String message);

  AnnotationBuilder newSilentAnnotation(HighlightSeverity severity);

  boolean isBatchMode();
}
