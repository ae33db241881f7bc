// Part of the stand-in for the host platform's PsiManager: keeps one view (and PSI file) per file of the project and
// file type, brings a file's PSI up to date with its text when it is asked for, and counts PSI changes.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.PsiTreeChangeListener;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.testFramework.LightVirtualFile;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public final class PsiManagerImpl extends PsiManager {
  private final Project project;
  /** A file's view and the file type it was made for. */
  private record View(FileViewProvider provider, FileType type) {
  }

  private final Map<VirtualFile, View> localViews = new ConcurrentHashMap<>();
  /** Files held in memory only: forgotten with the file. */
  private final Map<VirtualFile, FileViewProvider> lightViews = new WeakHashMap<>();
  private final Map<VirtualFile, PsiDirectory> directories = new ConcurrentHashMap<>();
  private final List<PsiTreeChangeListener> listeners = new CopyOnWriteArrayList<>();
  private final Tracker tracker = new Tracker();

  public PsiManagerImpl(Project project) {
    this.project = project;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public FileViewProvider findViewProvider(VirtualFile file) {
    if (file == null || !file.isValid() || file.isDirectory()) return null;
    if (file instanceof LightVirtualFile) {
      synchronized (lightViews) {
        return lightViews.computeIfAbsent(file, f -> createViewProvider(f, true));
      }
    }
    // A file whose type changed (renamed to another extension) gets a new view, of its new type.
    FileType type = file.getFileType();
    return localViews.compute(file, (f, old) -> {
      if (old != null && old.type() == type) return old;
      if (old != null) tracker.changed(null);
      return new View(createViewProvider(f, true), type);
    }).provider();
  }

  /** The view of a file: from a factory the descriptor registers for its language or file type, else a single-root one. */
  public FileViewProvider createViewProvider(VirtualFile file, boolean physical) {
    SingleRootFileViewProvider plain = new SingleRootFileViewProvider(this, file, physical);
    Language language = plain.getBaseLanguage();
    String fileTypeName = file.getFileType().getName();
    for (String epName : List.of("com.intellij.lang.fileViewProviderFactory", "com.intellij.fileType.fileViewProviderFactory")) {
      for (host.PluginDescriptor.Element element : host.PluginDescriptor.get().extensions(epName)) {
        String target = element.attr(epName.contains(".lang.") ? "language" : "filetype");
        boolean matches = target != null && (target.equals(fileTypeName) || language.isKindOf(target));
        if (matches && host.Extensions.instance(element) instanceof FileViewProviderFactory factory) {
          return factory.createFileViewProvider(file, language, this, physical);
        }
      }
    }
    return plain;
  }

  @Override
  public PsiFile findFile(VirtualFile file) {
    FileViewProvider view = findViewProvider(file);
    if (view == null) return null;
    PsiFile psi = view.getPsi(view.getBaseLanguage());
    if (psi instanceof PsiFileImpl impl) impl.reparseIfChanged();
    return psi;
  }

  /** Parses again the files whose text changed since their PSI was built. */
  public void reparseChangedFiles() {
    List<FileViewProvider> views = new java.util.ArrayList<>(localViews.values().stream().map(View::provider).toList());
    synchronized (lightViews) {
      views.addAll(lightViews.values());
    }
    for (FileViewProvider view : views) {
      if (view.getVirtualFile().isValid() && view.getPsi(view.getBaseLanguage()) instanceof PsiFileImpl impl) impl.reparseIfChanged();
    }
  }

  @Override
  public PsiDirectory findDirectory(VirtualFile file) {
    if (file == null || !file.isValid() || !file.isDirectory()) return null;
    return directories.computeIfAbsent(file, f -> new PsiDirectoryImpl(this, f));
  }

  @Override
  public PsiModificationTracker getModificationTracker() {
    return tracker;
  }

  @Override
  public void dropPsiCaches() {
    tracker.changed(null);
  }

  @Override
  public void addPsiTreeChangeListener(PsiTreeChangeListener listener, Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  @Override
  public void removePsiTreeChangeListener(PsiTreeChangeListener listener) {
    listeners.remove(listener);
  }

  public void addPsiTreeChangeListener(PsiTreeChangeListener listener) {
    listeners.add(listener);
  }

  /** Called before a file's tree changes (an edit or a reparse). */
  public void beforeChange(PsiFile file) {
    PsiTreeChangeEvent event = new PsiTreeChangeEvent(this, file, file);
    for (PsiTreeChangeListener listener : listeners) listener.beforeChildrenChange(event);
  }

  /** Called after a file's tree changed: counts the change and tells the listeners. */
  public void afterChange(PsiFile file) {
    tracker.changed(file.getLanguage());
    PsiTreeChangeEvent event = new PsiTreeChangeEvent(this, file, file);
    for (PsiTreeChangeListener listener : listeners) listener.childrenChanged(event);
  }

  /** Counts all changes, and the changes of each language. */
  private static final class Tracker implements PsiModificationTracker {
    private final AtomicLong count = new AtomicLong(1);
    private final Map<Language, AtomicLong> byLanguage = new ConcurrentHashMap<>();

    void changed(Language language) {
      count.incrementAndGet();
      if (language != null) byLanguage.computeIfAbsent(language, l -> new AtomicLong()).incrementAndGet();
      else byLanguage.values().forEach(AtomicLong::incrementAndGet);
    }

    @Override
    public long getModificationCount() {
      return count.get();
    }

    @Override
    public ModificationTracker forLanguages(Predicate<? super Language> condition) {
      return () -> {
        long sum = 0;
        for (Map.Entry<Language, AtomicLong> entry : byLanguage.entrySet()) {
          if (condition.test(entry.getKey())) sum += entry.getValue().get();
        }
        return sum;
      };
    }

    @Override
    public ModificationTracker forLanguage(Language language) {
      return forLanguages(l -> l == language);
    }
  }
}
