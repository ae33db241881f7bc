// Stand-in for the host platform's ExtensionNotApplicableException: thrown by an extension's constructor to leave itself out.
package com.intellij.openapi.extensions;

import com.intellij.openapi.diagnostic.ControlFlowException;

public final class ExtensionNotApplicableException extends RuntimeException implements ControlFlowException {
  private static final ExtensionNotApplicableException INSTANCE = new ExtensionNotApplicableException();

  private ExtensionNotApplicableException() {
    super(null, null, false, false);
  }

  public static ExtensionNotApplicableException create() {
    return INSTANCE;
  }
}
