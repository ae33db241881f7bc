/*
 * Base for security schemes, where subclasses supply a display name and an optional built
 * description.
 */
package com.intellij.writerside.nebula.apidoc

abstract class ApiSecurityScheme(
    val description: MdConverter?
) {
    abstract val name: String
    abstract val builtDescription: String?
}
