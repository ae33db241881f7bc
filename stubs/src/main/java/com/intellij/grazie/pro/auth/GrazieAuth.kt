// Stand-in for the host platform's sign-in to the text-check cloud: nobody is signed in here; an authorization error is told to the user.
package com.intellij.grazie.pro.auth

import com.intellij.openapi.project.Project

object GrazieAuth {
  /** Tells the user (on stderr) that the cloud refused the request because nobody is signed in. */
  @JvmStatic
  fun processAuthorizationError(projects: Sequence<Project>) {
    val names = projects.joinToString { it.name }
    System.err.println("AI service: not signed in, the request was refused" + if (names.isEmpty()) "" else " ($names)")
  }
}
