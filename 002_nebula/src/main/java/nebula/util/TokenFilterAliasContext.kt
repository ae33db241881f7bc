package nebula.util

import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.services.InstanceGroupManager
import org.jetbrains.annotations.ApiStatus

/**
 * Context for expanding filter aliases, using the [InstanceGroupManager] as the source of alias definitions.
 */
@ApiStatus.Experimental
class TokenFilterAliasContext(private val project: Project) {
  /**
   * Expands instance-group aliases among the given tokens.
   */
  fun expandAliases(tokens: Set<String>): Set<String> {
    // The result comes from the project's InstanceGroupManager, so which aliases expand depends on
    // that service's groups for this project.
    return InstanceGroupManager.getInstance(project).expandInstanceGroups(tokens)
  }
}
