/*
 * A link target named by id, with filemap.json as the default source.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

data class Link(val id: String, val source: String = "filemap.json")
