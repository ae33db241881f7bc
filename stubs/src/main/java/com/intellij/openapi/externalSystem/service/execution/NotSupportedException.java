// Stand-in for the host platform's NotSupportedException: an operation the receiver does not support.
package com.intellij.openapi.externalSystem.service.execution;

public class NotSupportedException extends RuntimeException {
  public NotSupportedException(String message) {
    super(message);
  }
}
