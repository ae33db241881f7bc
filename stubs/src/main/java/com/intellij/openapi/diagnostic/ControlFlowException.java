// Stand-in for the host platform's ControlFlowException: marks exceptions that steer control (cancellation) and are not logged.
package com.intellij.openapi.diagnostic;

public interface ControlFlowException {
}
