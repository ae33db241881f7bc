/*
 * Project-level service that maps each instance-group id to the set of instance token names it
 * stands for, read from a help module's instance-group elements. reloadModuleAliases fills the
 * shared concurrent map, and expandInstanceGroups and getInstanceGroups read it. Groups are
 * therefore only expanded after a reload has run for the module that declares them.
 */
package com.intellij.writerside.nebula.services

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Service.Level.PROJECT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.collections.immutable.toImmutableMap
import nebula.core.content.groups.InstanceGroup
import nebula.core.project.HelpModule
import nebula.util.readActionIfNeeded
import nebula.util.TokenFilterParser
import java.util.concurrent.ConcurrentHashMap

@Service(PROJECT)
class InstanceGroupManager(private val project: Project) {

  /**
   * Shared across threads, so the reload publishes entries here while readers may be expanding
   * tokens at the same time.
   */
  private val groupToInstanceMap = ConcurrentHashMap<String, Set<String>>()

  fun reloadModuleAliases(helpModule: HelpModule) {
    val localGroupToInstanceMap = mutableMapOf<String, Set<String>>()

    // The map is built in a local map inside the read action and published to the shared map in
    // one step afterwards.
    readActionIfNeeded {
      helpModule.instanceGroupModelOwners.forEach { ownerElement ->
        val root = ownerElement.root ?: return@forEach
        val childElements = root.childElementsAsList ?: return@forEach

        childElements.forEach { element ->
          if (element is InstanceGroup) {
            val groupId = element.groupId ?: return@forEach
            val groupInstances = element.groupInstances ?: return@forEach
            val parsedRes = TokenFilterParser.parse(groupInstances)
            // Negated filters are skipped, so such a group is treated as a plain token by
            // expandInstanceGroups.
            if (parsedRes.isNegated) return@forEach

            localGroupToInstanceMap[groupId] = parsedRes.tokenNames
          }
        }
      }
    }

    // Merges rather than replaces: ids found again are overwritten, and ids declared earlier but
    // not found now stay in the map.
    groupToInstanceMap.putAll(localGroupToInstanceMap)
  }

  fun expandInstanceGroups(tokens: Set<String>): Set<String> {
    // Example: with g1 mapped to {a, b}, the tokens {g1, x} give {a, b, x}. Expansion goes one
    // level only, so group ids inside a group are left as they are.
    return tokens
      .flatMapTo(mutableSetOf()) { groupToInstanceMap[it] ?: setOf(it) }
  }

  fun getInstanceGroups(): Map<String, Set<String>> {
    return groupToInstanceMap.toImmutableMap()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): InstanceGroupManager = project.service<InstanceGroupManager>()
  }
}
