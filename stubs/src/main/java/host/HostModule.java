// Stand-in for the host's module: a named part of a project with its content folders.
package host;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named part of a project whose message bus has the project's bus as parent; its services come
 * from the descriptor's moduleService elements.
 */
public final class HostModule extends ComponentContainer implements Module {
  private final Project project;
  private final String name;
  private final String moduleFilePath;
  private final List<VirtualFile> contentRoots = new CopyOnWriteArrayList<>();

  public HostModule(Project project, String name, String moduleFilePath) {
    super(project.getMessageBus());
    this.project = project;
    this.name = name;
    this.moduleFilePath = moduleFilePath;
  }

  @Override
  protected String level() {
    return "module";
  }

  @Override
  protected Service.Level serviceLevel() {
    return null;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public String getModuleFilePath() {
    return moduleFilePath;
  }

  /** The content folders; changed through ModuleRootManager's modifiable model. */
  public List<VirtualFile> getContentRoots() {
    return contentRoots;
  }

  @Override
  public String toString() {
    return "Module(" + name + ")";
  }
}
