/*
 * Serves as the common base for Stardust run configurations: it holds the name and project, and
 * keeps the targeted product instance in a BaseState-derived StardustRunConfigState supplied by
 * the subclass. isForProduct, setForProduct and requireInstanceToBuild all read or write that one
 * state object, to match, retarget or snapshot the product.
 */
package com.intellij.writerside.run

import com.intellij.execution.DefaultExecutionTarget
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionTarget
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.LocatableConfiguration
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.TargetAwareRunProfile
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.project.Project
import javax.swing.Icon
import nebula.util.readActionIfNeeded
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.StardustBundle

@Suppress("UnstableApiUsage")
abstract class StardustRunConfigurationBase(
  project: Project,
  private val factory: ConfigurationFactory,
  protected val values: StardustRunConfigState,
) : RunConfiguration, TargetAwareRunProfile, LocatableConfiguration {
  override fun getFactory(): ConfigurationFactory = factory

  override fun getName(): String = _name
  private var _name: String = ""
  /**
   * A null name is stored as an empty string, so getName never returns null.
   */
  override fun setName(new: String?) {
    _name = new.orEmpty()
  }

  override fun getProject(): Project = _proj

  override fun getIcon(): Icon? = null
  /**
   * Runs are allowed only on the IDE's default execution target.
   */
  override fun canRunOn(target: ExecutionTarget): Boolean = target == DefaultExecutionTarget.INSTANCE

  /**
   * When suggestedName() returns null it can never equal the non-null name, so this is then false.
   */
  override fun isGeneratedName(): Boolean = name == suggestedName()
  protected var isClone: Boolean = false

  private val _proj: Project = project

  /**
   * Does nothing when suggestedName() is null; otherwise the name is set to the suggested value
   * itself.
   */
  internal open fun resetToSuggestedName() =
    suggestedName()?.let { setName(it) }

  /**
   * Matches by uniqueId when an id is stored, else by name; with instanceId "" and instanceName
   * "Docs", only a product named "Docs" matches.
   */
  internal fun isForProduct(product: ProductProfile) =
    if (values.instanceId.isNullOrEmpty()) product.name == values.instanceName else product.uniqueId == values.instanceId

  internal fun setForProduct(product: ProductProfile) = values.resetInstanceNameAndId(product)

  abstract class StardustRunConfigState : BaseState() {
    var instanceName by string("")
    var moduleName by string("") // name of the help module
    var instanceId by string("") // unique id of the product instance
    var isGroup by property(false)

    // A null product clears name and id to null and the module to an empty string, and isGroup is
    // always reset to false.
    fun resetInstanceNameAndId(product: ProductProfile?) {
      instanceName = product?.name
      instanceId = product?.uniqueId
      moduleName = product?.helpModule?.name.orEmpty()
      isGroup = false
    }
  }

  /**
   * Copies the four state values into an immutable InstanceToBuild inside readActionIfNeeded.
   */
  @Throws(ExecutionException::class)
  fun requireInstanceToBuild(): InstanceToBuild = readActionIfNeeded {
    InstanceToBuild(values.instanceId, values.instanceName, values.moduleName, values.isGroup)
  }

  data class InstanceToBuild(
    val id: String?, val name: String?, val module: String?, val isGroup: Boolean,
  )

}
