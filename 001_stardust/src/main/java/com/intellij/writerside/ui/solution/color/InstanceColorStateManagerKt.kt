/*
 * Picks a palette gradient for a new instance: the lowest-customOrder gradient no stored instance
 * uses, otherwise a random one.
 */
@file:JvmName("InstanceColorStateManagerKt")

package com.intellij.writerside.ui.solution.color

fun InstanceColorStateManager.getUnusedColorOrRandom(): InstanceColor {
    val used = state.toInstanceColors().values.toSet()
    val all = InstanceColor.InstanceIconPalette.gradients.values
        .toSortedSet(compareBy { it.customOrder })
    return all.firstOrNull { it !in used } ?: all.random()
}
