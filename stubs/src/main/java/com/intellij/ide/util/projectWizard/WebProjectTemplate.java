// Stand-in for the host platform's WebProjectTemplate: a project template made by a directory generator; its module builder makes
// one module in the chosen folder and lets the generator fill the folder.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.ProjectTemplate;

import javax.swing.Icon;
import java.nio.file.Path;
import java.util.List;

public abstract class WebProjectTemplate<T> extends WebProjectGenerator<T> implements ProjectTemplate {
  @Override
  public Icon getIcon() {
    return getLogo();
  }

  @Override
  public ModuleBuilder createModuleBuilder() {
    ProjectGeneratorPeer<T> peer = createPeer();
    return new ModuleBuilder() {
      @Override
      public ModuleType<?> getModuleType() {
        // Every module made here is of the empty module type, unlike the platform's web template
        // builder, which makes modules of the web module type.
        return ModuleType.EMPTY;
      }

      @Override
      public List<Module> commit(Project project, ModifiableModuleModel model, ModulesProvider modulesProvider) {
        List<Module> modules = super.commit(project, model, modulesProvider);
        String path = getModuleFilePath();
        Path folder = path == null ? Path.of(project.getBasePath()) : Path.of(path).getParent();
        VirtualFile baseDir = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder);
        if (baseDir != null) generateProject(project, baseDir, peer.getSettings(), modules.isEmpty() ? null : modules.get(0));
        return modules;
      }
    };
  }
}
