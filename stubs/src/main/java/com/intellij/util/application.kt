// Stand-in for the host platform's Kotlin shortcuts to the application.
@file:JvmName("ApplicationKt")
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

fun getApplication(): Application = ApplicationManager.getApplication()

@get:JvmName("application")
val application: Application
  get() = ApplicationManager.getApplication()
