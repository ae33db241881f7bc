/*
 * Keeps a per-project map from each instance's container file path to its color pair, and saves it
 * in the workspace file. Lookups assign a palette color the first time a path is asked for.
 * getState copies the live map into fresh ColorState/RgbState beans that store light and dark RGB
 * triples, and loadState turns them back into JBColor-based InstanceColor values.
 */
package com.intellij.writerside.ui.solution.color

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoredPropertyBase
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import com.intellij.writerside.ui.solution.color.InstanceColorStateManager.RgbState.Companion.toRgbState
import stardust.project.dom.config.containers.ProductProfile
import java.awt.Color
import java.util.concurrent.ConcurrentHashMap

@State(
    name = "InstanceColorv3",
    storages = [Storage("\$WORKSPACE_FILE\$")],
)
@Service(Service.Level.PROJECT)
class InstanceColorStateManager : PersistentStateComponent<InstanceColorStateManager.GeneralState> {

    /**
     * Live colors keyed by container file path; between saves this map, not GeneralState, holds
     * the current colors.
     */
    private val myInstanceColors = ConcurrentHashMap<String, InstanceColor>()

    /**
     * Instances are stored under the path of their container file.
     */
    private fun getStorageKey(instance: ProductProfile): String? =
        instance.containerFile?.path

    /**
     * Returns null when the profile has no container file. Otherwise the first lookup for a path
     * stores a color from getUnusedColorOrRandom, so later calls return that same color.
     */
    fun findInstanceColor(instance: ProductProfile): InstanceColor? {
        val instance = getStorageKey(instance) ?: return null
        return myInstanceColors.computeIfAbsent(instance) {
            getUnusedColorOrRandom()
        }
    }

    /**
     * Replaces any color already assigned to the path; profiles without a container file are
     * ignored.
     */
    fun setInstanceColor(instance: ProductProfile, color: InstanceColor) {
        val instance = getStorageKey(instance) ?: return
        myInstanceColors[instance] = color
    }

    class GeneralState : BaseState() {
        var map by map<String, ColorState>()

        fun toInstanceColors() = hashMapOf<String, InstanceColor>().apply {
            map.forEach { this[it.key] = it.value.toInstanceColor() }
        }
    }

    class ColorState : BaseState() {

        companion object {
            /**
             * Declared in the companion, so callers must bring it into scope, as getState does
             * with ColorState.run.
             */
            fun InstanceColor.toColorState() = ColorState().also {
                it.first = first.toRgbState()
                it.second = second.toRgbState()
                it.customOrder = customOrder
            }
        }

        var first by property(RgbState())
        var second by property(RgbState())
        var customOrder by property(0)

        fun toInstanceColor() =
            InstanceColor(
                first = first.toAwtColor(),
                second = second.toAwtColor(),
                customOrder = customOrder
            )
    }

    class RgbState : BaseState() {

        companion object {
            /**
             * Copies the channels of both the light color and darkVariant, so each theme's color
             * is restored separately.
             */
            fun JBColor.toRgbState() = RgbState().also {
                it.red = red
                it.green = green
                it.blue = blue

                it.darkRed = darkVariant.red
                it.darkGreen = darkVariant.green
                it.darkBlue = darkVariant.blue
            }
        }

        var red by int()
        var green by int()
        var blue by int()

        var darkRed by int()
        var darkGreen by int()
        var darkBlue by int()

        fun toAwtColor() = JBColor(
            Color(red, green, blue),
            Color(darkRed, darkGreen, darkBlue)
        )

        /**
         * Every channel defaults to 0, so a missing value loads as black.
         */
        private fun int(): StoredPropertyBase<Int> = property(0)
    }

    companion object {
        fun Project.getInstanceColorStateManager(): InstanceColorStateManager =
            getService(InstanceColorStateManager::class.java)
    }

    /**
     * Builds a new state from the live map on each call; getUnusedColorOrRandom also calls it to
     * find colors in use.
     */
    override fun getState(): GeneralState {
        val state = GeneralState()
        myInstanceColors.forEach { (name, color) ->
            state.map[name] = ColorState.run {
                color.toColorState()
            }
        }
        return state
    }

    /**
     * Merges into the live map: loaded entries replace entries with the same key, and keys absent
     * from the state stay.
     */
    override fun loadState(state: GeneralState) {
        myInstanceColors.putAll(state.toInstanceColors())
    }
}
