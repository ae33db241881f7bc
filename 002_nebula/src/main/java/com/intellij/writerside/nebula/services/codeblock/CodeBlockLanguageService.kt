/*
 * Maps each `CodeBlockLanguageType` entry by its display name, lowercased with `Locale.ROOT`, so a
 * code block's language text can be looked up. The application-level service builds the map on the
 * first `getLanguages` call and keeps it in a user-data holder under `LANG_INFO_KEY`.
 */
package com.intellij.writerside.nebula.services.codeblock

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.UserDataHolderEx
import java.util.Locale

/**
 * A simple cache service to convert a text code block language into [CodeBlockLanguageType]
 */
@Service(Service.Level.APP)
class CodeBlockLanguageService {

    companion object {
        private val LANG_INFO_KEY = Key.create<Map<String, CodeBlockLanguageType>>("nebula.code.languages")

        @JvmStatic
        val instance: CodeBlockLanguageService
            get() = ApplicationManager.getApplication().service()
    }

    private val myUserData: UserDataHolderEx = UserDataHolderBase()

    fun getLanguages(): Map<String, CodeBlockLanguageType> {
        // Later calls return the stored map instead of rebuilding it.
        if (myUserData.getUserData(LANG_INFO_KEY) != null) {
            return myUserData.getUserData(LANG_INFO_KEY)!!
        }
        // `associateBy` keeps the last entry when two display names match ignoring case.
        // `Locale.ROOT` keeps keys independent of the default locale.
        val result = CodeBlockLanguageType.entries.associateBy {
            it.displayName.lowercase(Locale.ROOT)
        }
        myUserData.putUserData(LANG_INFO_KEY, result)
        return result
    }
}
