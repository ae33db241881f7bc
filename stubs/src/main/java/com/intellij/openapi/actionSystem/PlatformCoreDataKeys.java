// Stand-in for the host platform's PlatformCoreDataKeys: data keys of the context component, the file editor and the slow-data provider.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.fileEditor.FileEditor;

import java.awt.Component;

public class PlatformCoreDataKeys extends CommonDataKeys {
  public static final DataKey<Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
  public static final DataKey<FileEditor> FILE_EDITOR = DataKey.create("fileEditor");
  /** A provider of values that are slow to compute, asked off the UI thread. */
  public static final DataKey<DataProvider> BGT_DATA_PROVIDER = DataKey.create("bgtDataProvider");
}
