// Stand-in for the host platform's DataManager: gives the data context of a component by asking the data providers from the component up to its window.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.HashMap;
import java.util.Map;

public class DataManager {
  private static final String PROVIDER_PROPERTY = "DataManager.dataProvider";
  private static final String SLOW_DATA_PROVIDER = "bgtDataProvider";
  private static final DataManager INSTANCE = new DataManager();

  public static DataManager getInstance() {
    return INSTANCE;
  }

  public static void registerDataProvider(JComponent component, DataProvider provider) {
    component.putClientProperty(PROVIDER_PROPERTY, provider);
  }

  public static DataProvider getDataProvider(JComponent component) {
    return (DataProvider) component.getClientProperty(PROVIDER_PROPERTY);
  }

  public DataContext getDataContext(Component component) {
    return dataId -> getData(dataId, component);
  }

  /** The context of the focused component. */
  public DataContext getDataContext() {
    return getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
  }

  /** The context of the component focused once pending UI events are done. */
  public org.jetbrains.concurrency.Promise<DataContext> getDataContextFromFocusAsync() {
    org.jetbrains.concurrency.AsyncPromise<DataContext> promise = new org.jetbrains.concurrency.AsyncPromise<>();
    javax.swing.SwingUtilities.invokeLater(() -> promise.setResult(getDataContext()));
    return promise;
  }

  private static Object getData(String dataId, Component component) {
    for (Component c = component; c != null; c = c.getParent()) {
      Object value = ask(dataId, c);
      if (value != null) return value;
    }
    // The component the context was asked for (the one an action was performed on).
    if (PlatformCoreDataKeys.CONTEXT_COMPONENT.is(dataId)) return component;
    if (CommonDataKeys.PROJECT.is(dataId)) {
      // Outside any component that names its project: the project, when only one is open.
      Project[] open = ProjectManager.getInstance().getOpenProjects();
      if (open.length == 1) return open[0];
    }
    return null;
  }

  private static Object ask(String dataId, Component c) {
    if (c instanceof UiDataProvider) {
      Map<String, Object> snapshot = new HashMap<>();
      ((UiDataProvider) c).uiDataSnapshot(new DataSink() {
        @Override
        public <T> void set(DataKey<T> key, T data) {
          if (data != null) snapshot.put(key.getName(), data);
        }
      });
      Object value = snapshot.get(dataId);
      if (value != null) return value;
    }
    DataProvider provider = c instanceof JComponent ? getDataProvider((JComponent) c) : null;
    if (provider == null && c instanceof DataProvider) provider = (DataProvider) c;
    if (provider == null) return null;
    Object value = provider.getData(dataId);
    if (value != null) return value;
    Object slow = provider.getData(SLOW_DATA_PROVIDER);
    return slow instanceof DataProvider ? ((DataProvider) slow).getData(dataId) : null;
  }
}
