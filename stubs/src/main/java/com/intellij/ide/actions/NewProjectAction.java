// Stand-in for the host's own New Project actions (NewProject, NewDirectoryProject): the New Project dialog lists the registered
// project generators and, for NewProject, the templates the registered template factories offer for a new project; the chosen
// one is a wizard that asks for the new project's folder (with the generator's settings, or then the template's own pages),
// opens the project there and lets the generator or the template's module builder fill it (a template module builder's archive
// unpacked into the module's folder first).
package com.intellij.ide.actions;

import com.intellij.ide.util.projectWizard.AbstractModuleBuilder;
import com.intellij.ide.util.projectWizard.AbstractNewProjectDialog;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.wizard.AbstractWizard;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;
import com.intellij.platform.templates.TemplateModuleBuilder;
import host.Extensions;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class NewProjectAction extends AnAction {
  private final boolean withTemplates;

  public NewProjectAction(boolean withTemplates) {
    super("New Project...");
    this.withTemplates = withTemplates;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    new AbstractNewProjectDialog() {
      @Override
      protected DefaultActionGroup createRootStep() {
        DefaultActionGroup kinds = new DefaultActionGroup();
        for (Object generator : Extensions.instances("com.intellij.directoryProjectGenerator")) {
          if (generator instanceof DirectoryProjectGenerator<?> directoryGenerator) kinds.add(fromGenerator(directoryGenerator));
        }
        if (!withTemplates) return kinds;
        for (Object factory : Extensions.instances(ProjectTemplatesFactory.EP_NAME)) {
          if (!(factory instanceof ProjectTemplatesFactory templates)) continue;
          for (String group : templates.getGroups()) {
            for (ProjectTemplate template : templates.createTemplates(group, new WizardContext(null, null))) {
              kinds.add(fromTemplate(group + " / " + template.getName(), template));
            }
          }
        }
        return kinds;
      }
    }.show();
  }

  private static <T> AnAction fromGenerator(DirectoryProjectGenerator<T> generator) {
    return new AnAction(generator.getName()) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        ProjectGeneratorPeer<T> peer = generator.createPeer();
        Wizard wizard = new Wizard(generator.getName(), null);
        wizard.addStep(wizard.new Location(peer.getComponent(wizard.field, () -> { }), peer::validate));
        if (!wizard.showAndGet()) return;
        Project project = wizard.open();
        generator.generateProject(project, LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Path.of(project.getBasePath())),
                                  peer.getSettings(), ModuleManager.getInstance(project).getModules()[0]);
      }
    };
  }

  private static AnAction fromTemplate(String name, ProjectTemplate template) {
    return new AnAction(name) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        AbstractModuleBuilder builder = template.createModuleBuilder();
        Wizard wizard = new Wizard(template.getName(), builder);
        wizard.addStep(wizard.new Location(new JPanel(), template::validateSettings));
        wizard.context.setProjectBuilder(builder);
        // The template's own pages are made once the folder is chosen, so they start from it; a new project has no modules yet.
        if (builder instanceof ModuleBuilder moduleBuilder) {
          wizard.pages = () -> moduleBuilder.createWizardSteps(wizard.context, () -> new com.intellij.openapi.module.Module[0]);
        }
        if (!wizard.showAndGet()) return;
        // A template module builder's archive is unpacked into the module's folder before the builder commits.
        if (builder instanceof TemplateModuleBuilder templateBuilder) {
          try {
            templateBuilder.getTemplate().extractTo(Path.of(templateBuilder.getModuleFilePath()).getParent());
          }
          catch (IOException ex) {
            throw new UncheckedIOException(ex);
          }
        }
        builder.commit(wizard.open());
      }
    };
  }

  /** The wizard of a new project: its folder first, then the pages of what fills it; Next checks the page it leaves. */
  private static final class Wizard extends AbstractWizard<ModuleWizardStep> {
    final TextFieldWithBrowseButton field = new TextFieldWithBrowseButton();
    final WizardContext context = new WizardContext(null, getDisposable());
    private final AbstractModuleBuilder builder;
    /** The pages that follow the folder's, made when it is left; null when there are none (more). */
    Supplier<ModuleWizardStep[]> pages;

    Wizard(String title, AbstractModuleBuilder builder) {
      super(title, null);
      this.builder = builder;
    }

    @Override
    public boolean showAndGet() {
      init();
      updateStep();
      return super.showAndGet();
    }

    Path location() {
      return Path.of(field.getText().strip());
    }

    /** Makes the project's folder (as the pages left it) and opens it as a project. */
    Project open() {
      try {
        Files.createDirectories(Path.of(context.getProjectFileDirectory()));
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      return ProjectManager.getInstance().loadAndOpenProject(context.getProjectFileDirectory());
    }

    @Override
    protected boolean isLastStep() {
      return super.isLastStep() && pages == null;
    }

    @Override
    protected void proceedToNextStep() {
      try {
        if (!getCurrentStepObject().validate()) return;
      }
      catch (ConfigurationException e) {
        setErrorText(e.getMessage());
        return;
      }
      setErrorText(null);
      getCurrentStepObject().updateDataModel();
      if (pages != null) {
        for (ModuleWizardStep page : pages.get()) addStep(page);
        pages = null;
      }
      int left = getCurrentStep();
      super.proceedToNextStep();
      if (getCurrentStep() != left) getCurrentStepObject().updateStep();
    }

    /** The page that asks for the new project's folder, which must be given and empty, above the generator's settings. */
    final class Location extends ModuleWizardStep {
      private final JPanel panel = new JPanel(new BorderLayout());
      private final Supplier<ValidationInfo> settingsCheck;

      Location(JComponent settings, Supplier<ValidationInfo> settingsCheck) {
        this.settingsCheck = settingsCheck;
        JPanel location = new JPanel(new BorderLayout());
        JLabel label = new JLabel("Location:");
        label.setLabelFor(field.getTextField());
        location.add(label, BorderLayout.WEST);
        location.add(field, BorderLayout.CENTER);
        panel.add(location, BorderLayout.NORTH);
        panel.add(settings, BorderLayout.CENTER);
      }

      @Override
      public JComponent getComponent() {
        return panel;
      }

      @Override
      public boolean validate() throws ConfigurationException {
        if (field.getText().isBlank()) throw new ConfigurationException("Choose the folder of the new project.");
        if (Files.isDirectory(location())) {
          try (Stream<Path> children = Files.list(location())) {
            if (children.findAny().isPresent()) throw new ConfigurationException("The folder " + location() + " is not empty.");
          }
          catch (IOException e) {
            throw new ConfigurationException(e.getMessage());
          }
        }
        ValidationInfo problem = settingsCheck.get();
        if (problem != null) throw new ConfigurationException(problem.message);
        return true;
      }

      @Override
      public void updateDataModel() {
        String name = location().getFileName().toString();
        context.setProjectName(name);
        context.setProjectFileDirectory(location().toString());
        if (builder == null) return;
        builder.setName(name);
        builder.setContentEntryPath(location().toString());
        builder.setModuleFilePath(location().resolve(name + ".iml").toString());
      }
    }
  }
}
