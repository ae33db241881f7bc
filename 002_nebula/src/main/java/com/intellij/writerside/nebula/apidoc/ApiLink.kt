/*
 * Holds a named link to another operation, found by its path.
 */
package com.intellij.writerside.nebula.apidoc

class ApiLink(
    var name: String,
    val operationPath: String,
    val description: MdConverter?,
    val linkSupported: Boolean
) {
    /**
     * Prints only the name and the operation path.
     */
    override fun toString(): String = "Link($name, $operationPath)"
}
