// Stand-in for the host platform's WizardContext: what the steps of a new-project or new-module wizard share.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WizardContext extends UserDataHolderBase {
  /** Told when a step asks the wizard for something. */
  public interface Listener {
    default void buttonsUpdateRequested() {
    }

    default void nextStepRequested() {
    }

    default void switchToRequested(String placeId) {
    }
  }

  private final Project project;
  private final Disposable disposable;
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private String projectName;
  private String projectFileDirectory;
  private StorageScheme projectStorageFormat = StorageScheme.DIRECTORY_BASED;
  private ProjectBuilder projectBuilder;

  /** A context for a new project when {@code project} is null, for a new module of it otherwise. */
  public WizardContext(Project project, Disposable parentDisposable) {
    this.project = project;
    this.disposable = parentDisposable == null ? Disposer.newDisposable("wizard") : parentDisposable;
  }

  public Project getProject() {
    return project;
  }

  public boolean isCreatingNewProject() {
    return project == null;
  }

  public Disposable getDisposable() {
    return disposable;
  }

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public String getProjectFileDirectory() {
    // In this stub this stays null until it is set, unlike the platform's context, which falls
    // back to a default project location, such as the last one used.
    return projectFileDirectory;
  }

  public void setProjectFileDirectory(String projectFileDirectory) {
    this.projectFileDirectory = projectFileDirectory;
  }

  public StorageScheme getProjectStorageFormat() {
    return projectStorageFormat;
  }

  public void setProjectStorageFormat(StorageScheme format) {
    this.projectStorageFormat = format;
  }

  public ProjectBuilder getProjectBuilder() {
    return projectBuilder;
  }

  public void setProjectBuilder(ProjectBuilder projectBuilder) {
    this.projectBuilder = projectBuilder;
  }

  public void addContextListener(Listener listener) {
    listeners.add(listener);
  }

  public void requestWizardButtonsUpdate() {
    for (Listener listener : listeners) listener.buttonsUpdateRequested();
  }

  public void requestNextStep() {
    for (Listener listener : listeners) listener.nextStepRequested();
  }

  public void requestSwitchTo(String placeId) {
    for (Listener listener : listeners) listener.switchToRequested(placeId);
  }
}
