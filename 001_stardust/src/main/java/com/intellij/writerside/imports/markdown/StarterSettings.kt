/*
 * Mutable starter options with defaults: create a help instance and a first topic, a module name,
 * and instance and topic data; moduleDir starts null.
 */
package com.intellij.writerside.imports.markdown

import com.intellij.writerside.ui.solution.changes.InstanceData
import java.nio.file.Path

class StarterSettings {
    var createHelpInstance: Boolean = true

    var moduleName: String = "moduleName"

    val instanceData: InstanceData = InstanceData(
        "Instance Name",
        "in"
    )

    var createFirstTopic: Boolean = true

    val topicData: NewTopicData = NewTopicData()

    var moduleDir: Path? = null
}
