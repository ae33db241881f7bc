// Stand-in for the host platform's UiDataProvider: a component that offers values by putting them into a sink.
package com.intellij.openapi.actionSystem;

public interface UiDataProvider {
  void uiDataSnapshot(DataSink sink);
}
