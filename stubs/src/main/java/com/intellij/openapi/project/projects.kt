// Stand-in for the host platform's Kotlin project helpers: guessProjectDir.
@file:JvmName("ProjectUtil_Kt")
package com.intellij.openapi.project

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

/** The project's folder. */
fun Project.guessProjectDir(): VirtualFile? = basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }
