// Stand-in for the host platform's ApplicationListener: told around write actions.
package com.intellij.openapi.application;

public interface ApplicationListener {
  default void beforeWriteActionStart(Object action) {
  }

  default void writeActionStarted(Object action) {
  }

  default void writeActionFinished(Object action) {
  }

  default void afterWriteActionFinished(Object action) {
  }
}
