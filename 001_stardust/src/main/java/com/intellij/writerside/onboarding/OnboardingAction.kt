/*
 * Parses onboarding request URLs into actions. fromUrl reads an optional project name from the
 * query and takes the first two path parts, then dispatches on them to one of the action
 * subclasses, whose perform does the work.
 */
package com.intellij.writerside.onboarding

import com.intellij.openapi.project.Project

import io.netty.handler.codec.http.QueryStringDecoder

internal sealed class OnboardingAction {
  companion object {
    fun fromUrl(decoder: QueryStringDecoder): OnboardingAction? {
      val uri = decoder.uri()
      val params = UriHelper.getUriParameters(uri)
      // The query parameter keyed "project" selects an open project by name; if it is absent or
      // matches no project, the project is null.
      val project = params.toList().firstOrNull { it.name == OnboardingCreationType.PROJECT.value }?.value?.let { getProject(it) }
      // Fewer than two path parts yield null, and any extra parts are ignored; for example the
      // parts ["topic", "howto"] give CreateTopic(project, "howto").
      return UriHelper.getFilteredUriParts(uri).takeIf { it.size >= 2 }
        ?.let { project.fromUrl(it[0], it[1]) }
    }

    fun Project?.fromUrl(actionType: String, param: String): OnboardingAction? = when (actionType) {
      "create" -> when (param) {
        OnboardingCreationType.PROJECT.value -> CreateProject()
        OnboardingCreationType.INSTANCE.value -> CreateInstance(this)
        else -> null
      }
      "browse" -> BrowseQuickStartAction(param)
      "topic" -> CreateTopic(this, param)
      else -> null
    }
  }

  abstract fun perform()
}
