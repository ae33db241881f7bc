// Stand-in for the host's project: one opened folder with its own services and message bus.
package host;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one project per absolute, normalized folder, so opening a folder twice gives the same
 * object, and each project is disposed with the application. close publishes closing-before-save,
 * saves, publishes closing, disposes the project, then publishes closed.
 */
public final class HostProject extends ComponentContainer implements Project {
  private static final Map<Path, HostProject> open = new ConcurrentHashMap<>();
  private static volatile HostProject defaultProject;

  private final Path folder;
  private final boolean isDefault;
  private volatile boolean isOpen;

  private HostProject(Path folder, boolean isDefault) {
    super(HostApplication.getInstance().getMessageBus());
    this.folder = folder;
    this.isDefault = isDefault;
  }

  /** Opens the folder as a project, or gives the project already open for it. */
  public static HostProject open(Path folder) {
    Path key = folder.toAbsolutePath().normalize();
    return open.computeIfAbsent(key, k -> {
      HostProject project = new HostProject(k, false);
      project.isOpen = true;
      Disposer.register(HostApplication.getInstance(), project);
      return project;
    });
  }

  public static List<HostProject> openProjects() {
    return List.copyOf(open.values());
  }

  /** The template project used where no folder is open. */
  public static HostProject defaultProject() {
    if (defaultProject == null) {
      synchronized (HostProject.class) {
        if (defaultProject == null) defaultProject = new HostProject(Path.of(System.getProperty("user.home")), true);
      }
    }
    return defaultProject;
  }

  public Path getFolder() {
    return folder;
  }

  /** Tells the close listeners, saves and disposes the project. */
  public void close() {
    if (!isOpen) return;
    var appBus = HostApplication.getInstance().getMessageBus();
    appBus.syncPublisher(com.intellij.openapi.project.ProjectManager.TOPIC).projectClosingBeforeSave(this);
    appBus.syncPublisher(com.intellij.openapi.project.ProjectCloseListener.TOPIC).projectClosingBeforeSave(this);
    save();
    appBus.syncPublisher(com.intellij.openapi.project.ProjectManager.TOPIC).projectClosing(this);
    appBus.syncPublisher(com.intellij.openapi.project.ProjectCloseListener.TOPIC).projectClosing(this);
    isOpen = false;
    open.remove(folder);
    Disposer.dispose(this);
    appBus.syncPublisher(com.intellij.openapi.project.ProjectManager.TOPIC).projectClosed(this);
    appBus.syncPublisher(com.intellij.openapi.project.ProjectCloseListener.TOPIC).projectClosed(this);
  }

  @Override
  protected String level() {
    return "project";
  }

  @Override
  protected Service.Level serviceLevel() {
    return Service.Level.PROJECT;
  }

  @Override
  protected <T> T delegateService(Class<T> serviceClass) {
    Service service = serviceClass.getAnnotation(Service.class);
    return service != null ? HostApplication.getInstance().getService(serviceClass) : null;
  }

  @Override
  public String getName() {
    Path name = folder.getFileName();
    return name == null ? folder.toString() : name.toString();
  }

  @Override
  public String getBasePath() {
    return folder.toString().replace('\\', '/');
  }

  @Override
  public String getProjectFilePath() {
    return getBasePath() + "/.idea/misc.xml";
  }

  @Override
  public String getLocationHash() {
    return getName() + Integer.toHexString(getBasePath().hashCode());
  }

  @Override
  public boolean isOpen() {
    return isOpen;
  }

  @Override
  public boolean isInitialized() {
    return isOpen;
  }

  @Override
  public boolean isDefault() {
    return isDefault;
  }

  @Override
  public String toString() {
    return "Project(" + getBasePath() + ")";
  }
}
