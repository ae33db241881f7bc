// Stand-in for the host platform's thread context: the stand-in keeps no context on threads, so there is nothing to reset.
@file:JvmName("ThreadContext")
package com.intellij.concurrency

import com.intellij.openapi.application.AccessToken

fun resetThreadContext(): AccessToken = AccessToken.EMPTY_ACCESS_TOKEN
