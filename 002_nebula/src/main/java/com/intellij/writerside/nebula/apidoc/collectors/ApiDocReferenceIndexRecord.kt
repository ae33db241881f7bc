/*
 * One index entry, pairing a reference id with its page URL.
 */
package com.intellij.writerside.nebula.apidoc.collectors

data class ApiDocReferenceIndexRecord(
  val id: String,
  val url: String,
)
