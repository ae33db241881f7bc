/*
 * Declares the Stardust run configuration type, registered under TYPE_ID, along with its
 * configuration factories, each of which builds a template configuration tied to the project's
 * current product. getConfigurationFactories hands the IDE SaveAsZip and BuildPdf. Every factory
 * object finds its parent type through getInstance(), so the type must be registered before any
 * factory object is first used.
 */
package com.intellij.writerside.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationSingletonPolicy
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import javax.swing.Icon
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle

class StardustRunConfigurationType : ConfigurationTypeBase(
  TYPE_ID,
  StardustBundle.message("stardust"),
  StardustBundle.message("ExportToActionGroup.create.new.open.in.browser.description"),
  StardustIcons.GenericProductLogo
) {

  @NonNls
  override fun getHelpTopic(): String = "stardust.dialog.run.configuration"

  override fun getConfigurationFactories(): Array<ConfigurationFactory> = arrayOf(
    SaveAsZip,
    BuildPdf
  )

  /**
   * Its templates are OpenInBrowserConfiguration instances bound to the current product; unlike
   * the other two factories it sets no singleton policy, so the IDE default applies.
   */
  object OpenInBrowser : ConfigurationFactory(getInstance()) {

    @NonNls
    override fun getId(): String = "open-in-browser"

    @Nls
    override fun getName(): String = StardustBundle.message("ExportToActionGroup.create.new.open.in.browser.label")
    override fun getIcon(): Icon = AllIcons.Xml.Browsers.Chrome
    // Configurations from this factory may be edited while the IDE is indexing.
    override fun isEditableInDumbMode() = true

    override fun createTemplateConfiguration(project: Project) =
      OpenInBrowserConfiguration(project, this, project.currentProduct)
  }

  object SaveAsZip : ConfigurationFactory(getInstance()) {

    @NonNls
    override fun getId(): String = "save-as-zip"

    @Nls
    override fun getName(): String = StardustBundle.message("ExportToActionGroup.add.new.save.as.zip.configuration")
    override fun getIcon(): Icon = StardustIcons.GenericProductLogo
    override fun isEditableInDumbMode() = true
    /**
     * Permits only one running instance of a given zip configuration at a time.
     */
    override fun getSingletonPolicy(): RunConfigurationSingletonPolicy =
      RunConfigurationSingletonPolicy.SINGLE_INSTANCE_ONLY

    override fun createTemplateConfiguration(project: Project): RunConfiguration =
      SaveAsZipConfiguration(project, this, project.currentProduct)
  }

  object BuildPdf : ConfigurationFactory(getInstance()) {

    @NonNls
    override fun getId() = "build-pdf"

    @Nls
    override fun getName(): String = StardustBundle.message("ExportToActionGroup.add.new.pdf")
    override fun getIcon(): Icon = StardustIcons.GenericProductLogo

    override fun isEditableInDumbMode() = true

    override fun getSingletonPolicy(): RunConfigurationSingletonPolicy =
      RunConfigurationSingletonPolicy.SINGLE_INSTANCE_ONLY

    override fun createTemplateConfiguration(project: Project): RunConfiguration =
      BuildPdfConfiguration(project, this, project.currentProduct)
  }

  companion object {
    /**
     * findExtensionOrFail throws when this type is not registered in the configuration-type
     * extension point.
     */
    @Suppress("DEPRECATION")
    fun getInstance(): ConfigurationType =
      ConfigurationType.CONFIGURATION_TYPE_EP.findExtensionOrFail(StardustRunConfigurationType::class.java)

    /**
     * The default project yields null, so templates made for it carry no product; otherwise the
     * HelpSolution service supplies the current product.
     */
    private val Project.currentProduct: ProductProfile?
      get() = if (isDefault) null else HelpSolution.getInstance(this).currentProduct
  }
}
