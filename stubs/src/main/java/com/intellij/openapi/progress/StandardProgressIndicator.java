// Stand-in for the host platform's StandardProgressIndicator: marks indicators whose cancel/isCanceled behave the plain way.
package com.intellij.openapi.progress;

public interface StandardProgressIndicator extends ProgressIndicator {
}
