/*
 * Path values accepted after "create", the project value also serving as the query key.
 */
package com.intellij.writerside.onboarding

internal enum class OnboardingCreationType(val value: String) {
  PROJECT("project"),
  INSTANCE("instance")
}
