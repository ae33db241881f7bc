// Stand-in for the host platform's credential-store helpers.
@file:JvmName("CredentialAttributesKt")
package com.intellij.credentialStore

/** The service name under which a subsystem keeps one of its secrets. */
fun generateServiceName(subsystem: String, key: String): String = "IDE $subsystem — $key"
