/*
 * Names of the configuration tags for product variables, with the JVM class name fixed to
 * ProductVariablesKt.
 */
@file:JvmName("ProductVariablesKt")

package nebula.core.config.buildprofiles

private const val VARIABLES_TAG: String = "variables"

private const val INCLUDE_IN_HEAD: String = "include-in-head"

private const val INCLUDE_BEFORE_BODY: String = "include-before-body"

private const val INCLUDE_AFTER_BODY: String = "include-after-body"

private const val OFFLINE_ARTIFACT: String = "offline-docs"

private const val WEB_ROOT: String = "web-root"
