/*
 * Declares the application service that maps a lang value with no platform language to a fallback
 * language. getInstance fetches the registered implementation, and NoFallbackLanguageProvider is
 * one that always answers null.
 */
package com.intellij.writerside.inject

import com.intellij.lang.Language
import com.intellij.openapi.application.ApplicationManager

interface WritersideFallbackCodeLanguageProvider {

  fun getFallbackLanguage(extension: String): Language?

  companion object {
    fun getInstance(): WritersideFallbackCodeLanguageProvider {
      return ApplicationManager.getApplication().getService(WritersideFallbackCodeLanguageProvider::class.java)
    }
  }

  class NoFallbackLanguageProvider : WritersideFallbackCodeLanguageProvider {

    override fun getFallbackLanguage(extension: String): Language? = null
  }

}
