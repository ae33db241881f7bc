/*
 * Titles an endpoint by its summary. When the summary is null, it joins the path and method name,
 * e.g. "/users GET".
 */
package com.intellij.writerside.nebula.apidoc.helpers

import com.intellij.writerside.nebula.apidoc.ApiPathItem

fun ApiPathItem.titleFromEndpoint(): String = summary ?: path + " " + method.name
