// Stand-in for the host platform's DumbAware: marks code that may run while indexes are being built.
package com.intellij.openapi.project;

public interface DumbAware {
}
