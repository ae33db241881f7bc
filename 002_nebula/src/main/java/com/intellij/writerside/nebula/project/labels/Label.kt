/*
 * Holds the two label tag names, and a Type enum pairing each label kind with its element name.
 */
package com.intellij.writerside.nebula.project.labels

class Label {
    companion object {
        const val PRIMARY_LABEL = "primary-label"
        const val SECONDARY_LABEL = "secondary-label"
    }

    enum class Type(val elementName: String) {
        PRIMARY_LABEL(Label.PRIMARY_LABEL),
        SECONDARY_LABEL(Label.SECONDARY_LABEL)
    }
}
