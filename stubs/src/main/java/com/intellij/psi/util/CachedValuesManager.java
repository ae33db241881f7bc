// Stand-in for the host platform's CachedValuesManager: keeps a provider's value on a holder (a PSI element or any
// user-data holder) and computes it again when one of its dependencies changed.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedValuesManager {
  private static final Map<Class<?>, Key<?>> keysByProvider = new ConcurrentHashMap<>();
  private final Project project;

  private CachedValuesManager(Project project) {
    this.project = project;
  }

  public static CachedValuesManager getManager(Project project) {
    // Each call here makes a new manager. The platform instead gives back one manager per project,
    // held as a project service.
    return new CachedValuesManager(project);
  }

  /** The value on an element, by the provider's class; its dependencies may be PSI elements, files or trackers. */
  public static <T> T getCachedValue(PsiElement element, CachedValueProvider<T> provider) {
    return getManager(element.getProject()).getCachedValue((UserDataHolder)element, provider);
  }

  public static <T> T getCachedValue(PsiElement element, Key<CachedValue<T>> key, CachedValueProvider<T> provider) {
    return getManager(element.getProject()).getCachedValue(element, key, provider, false);
  }

  /** Values are kept under one key per provider class (lambdas of one place share their class). */
  @SuppressWarnings("unchecked")
  public <T> T getCachedValue(UserDataHolder holder, CachedValueProvider<T> provider) {
    Key<CachedValue<T>> key = (Key<CachedValue<T>>)keysByProvider.computeIfAbsent(provider.getClass(),
      c -> Key.create("cached value of " + c.getName()));
    return getCachedValue(holder, key, provider, false);
  }

  public <T> T getCachedValue(UserDataHolder holder, Key<CachedValue<T>> key, CachedValueProvider<T> provider, boolean trackValue) {
    synchronized (holder) {
      CachedValue<T> value = holder.getUserData(key);
      if (value == null) {
        value = createCachedValue(provider, trackValue);
        holder.putUserData(key, value);
      }
      return value.getValue();
    }
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
    return new Value<>(project, provider);
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider) {
    return new Value<>(project, provider);
  }

  /** A value with the stamps its dependencies had when it was computed. */
  private static final class Value<T> implements CachedValue<T> {
    private final Project project;
    private final CachedValueProvider<T> provider;
    private CachedValueProvider.Result<T> result;
    private long[] stamps;

    Value(Project project, CachedValueProvider<T> provider) {
      this.project = project;
      this.provider = provider;
    }

    @Override
    public synchronized T getValue() {
      if (!hasUpToDateValue()) {
        result = provider.compute();
        stamps = result == null ? null : stampsOf(result.getDependencyItems());
      }
      return result == null ? null : result.getValue();
    }

    @Override
    public synchronized boolean hasUpToDateValue() {
      if (result == null || stamps == null) return false;
      Object[] dependencies = result.getDependencyItems();
      // Here a result with no dependencies is computed again on every request. The platform
      // instead logs an error for such a result and never computes it again.
      if (dependencies.length == 0) return false;
      long[] now = stampsOf(dependencies);
      return java.util.Arrays.equals(now, stamps);
    }

    private long[] stampsOf(Object[] dependencies) {
      long[] result = new long[dependencies.length];
      for (int i = 0; i < dependencies.length; i++) result[i] = stampOf(dependencies[i]);
      return result;
    }

    private long stampOf(Object dependency) {
      if (dependency == ModificationTracker.EVER_CHANGED) return ModificationTracker.EVER_CHANGED.getModificationCount();
      if (dependency == PsiModificationTracker.MODIFICATION_COUNT) {
        return project == null ? 0 : PsiManager.getInstance(project).getModificationTracker().getModificationCount();
      }
      if (dependency instanceof ModificationTracker tracker) return tracker.getModificationCount();
      if (dependency instanceof PsiFile file) return file.isValid() ? file.getModificationStamp() : -1;
      if (dependency instanceof PsiElement element) {
        if (!element.isValid()) return -1;
        PsiFile file = element.getContainingFile();
        return file == null ? 0 : file.getModificationStamp();
      }
      if (dependency instanceof VirtualFile file) return file.isValid() ? file.getModificationStamp() : -1;
      if (dependency instanceof Document document) return document.getModificationStamp();
      return 0;
    }
  }
}
