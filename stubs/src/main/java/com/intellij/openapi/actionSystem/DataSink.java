// Stand-in for the host platform's DataSink: collects the values a UiDataProvider offers.
package com.intellij.openapi.actionSystem;

public interface DataSink {
  <T> void set(DataKey<T> key, T data);
}
