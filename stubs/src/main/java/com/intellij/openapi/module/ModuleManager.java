// Stand-in for the host platform's ModuleManager: the modules of a project; at first one module whose content is the
// opened folder.
package com.intellij.openapi.module;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import host.HostModule;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class ModuleManager {
  private final Project project;
  private final List<HostModule> modules = new CopyOnWriteArrayList<>();

  public ModuleManager(Project project) {
    this.project = project;
    if (!project.isDefault() && project.getBasePath() != null) {
      HostModule module = new HostModule(project, project.getName(), project.getBasePath() + "/" + project.getName() + ".iml");
      VirtualFile root = LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
      if (root != null) module.getContentRoots().add(root);
      modules.add(module);
    }
  }

  public static ModuleManager getInstance(Project project) {
    return project.getService(ModuleManager.class);
  }

  public Module[] getModules() {
    return modules.toArray(Module[]::new);
  }

  public Module findModuleByName(String name) {
    for (HostModule module : modules) {
      if (module.getName().equals(name)) return module;
    }
    return null;
  }

  /** A new module without content, named after its module file. */
  public Module newModule(String filePath, String moduleTypeId) {
    String fileName = filePath.substring(filePath.replace('\\', '/').lastIndexOf('/') + 1);
    String name = fileName.endsWith(".iml") ? fileName.substring(0, fileName.length() - 4) : fileName;
    Module existing = findModuleByName(name);
    if (existing != null) return existing;
    HostModule module = new HostModule(project, name, filePath);
    modules.add(module);
    return module;
  }

  public Module newModule(Path file, String moduleTypeId) {
    return newModule(file.toString(), moduleTypeId);
  }

  /** A module for an existing module file; its content is the folder the file is in. */
  public Module loadModule(Path file) {
    Module module = newModule(file, ModuleType.EMPTY.getId());
    VirtualFile dir = LocalFileSystem.getInstance().findFileByNioFile(file.toAbsolutePath().getParent());
    if (dir != null && !((HostModule)module).getContentRoots().contains(dir)) ((HostModule)module).getContentRoots().add(dir);
    return module;
  }
}
