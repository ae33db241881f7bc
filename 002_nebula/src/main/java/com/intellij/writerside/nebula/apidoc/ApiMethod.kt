package com.intellij.writerside.nebula.apidoc

/**
 * Sealed, so every implementer is known in this module.
 */
sealed interface ApiMethod {

    /**
     * The name of the method.
     */
    val name: String
}
