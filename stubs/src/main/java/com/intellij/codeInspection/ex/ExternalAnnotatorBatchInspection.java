// Stand-in for the host platform's ExternalAnnotatorBatchInspection: marks an inspection whose work an external annotator does.
package com.intellij.codeInspection.ex;

public interface ExternalAnnotatorBatchInspection {
}
