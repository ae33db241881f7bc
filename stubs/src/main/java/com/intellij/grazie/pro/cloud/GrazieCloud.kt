// Stand-in for the host platform's text-check cloud client: no cloud is reachable here, so every request is refused as not signed in.
package com.intellij.grazie.pro.cloud

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.mpp.money.Credit
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import kotlinx.coroutines.flow.Flow

private fun notSignedIn(): Nothing = throw HTTPStatusException.AccessProhibited("Not signed in to the AI service")

/** A service that talks to the cloud in the background (its connection state is what notifications speak of). */
open class BackgroundCloudService

object GrazieCloudConfig {
  /** The cloud API; each of its requests fails as the user is not signed in. */
  @JvmStatic
  fun api(): CloudApi = CloudApi
}

object CloudApi {
  fun quota(): QuotaApi = QuotaApi
  fun llm(): LlmApi = LlmApi
}

object QuotaApi {
  suspend fun get(): Quota = notSignedIn()
}

class Quota(val current: Credit, val max: Credit?)

object LlmApi {
  fun v5(): ChatApi = ChatApi
}

object ChatApi {
  /** Sends a chat request built by [request] and gives the reply as a stream of chunks. */
  suspend fun chat(request: ChatRequestBuilder.() -> Unit): Flow<ChatResponseChunk> {
    ChatRequestBuilder().request()
    notSignedIn()
  }
}

class ChatResponseChunk(val content: String)

class ChatRequestBuilder {
  var prompt: LLMPromptID? = null
  var profile: LLMProfileID? = null
  val messages: MutableList<Pair<String, String>> = mutableListOf()

  fun messages(build: ChatMessagesBuilder.() -> Unit) {
    ChatMessagesBuilder(messages).build()
  }
}

class ChatMessagesBuilder(private val messages: MutableList<Pair<String, String>>) {
  fun system(text: String) {
    messages += "system" to text
  }

  fun user(text: String) {
    messages += "user" to text
  }

  fun assistant(text: String) {
    messages += "assistant" to text
  }
}

/** Requests of the rule-based cloud features (rephrasing, translation); without a signed-in user they get no answer. */
object APIQueries {
  /** Variants of [text] with the given ranges rephrased; null when the cloud gives no answer. */
  @JvmStatic
  fun rephrase(text: String, ranges: List<TextRange?>, language: Language, project: Project): List<String>? {
    GrazieCloudNotifications.Connection.connectionError(project, null, HTTPStatusException.AccessProhibited("Not signed in to the AI service"))
    return null
  }

  @JvmStatic
  fun getTranslator(): Translator = Translator

  object Translator {
    /** The texts translated into [target]; null when the cloud gives no answer. */
    fun translate(texts: List<String>, target: Language, project: Project): List<String?>? {
      GrazieCloudNotifications.Connection.connectionError(project, null, HTTPStatusException.AccessProhibited("Not signed in to the AI service"))
      return null
    }
  }
}

/** Tells the user about the state of the connection to the cloud (on stderr). */
object GrazieCloudNotifications {
  object Connection {
    private var lastError: String? = null

    @JvmStatic
    fun connectionStable(project: Project, service: BackgroundCloudService?) {
      if (lastError != null) System.err.println("AI service: connection restored")
      lastError = null
    }

    @JvmStatic
    fun connectionError(project: Project, service: BackgroundCloudService?, error: Throwable) {
      lastError = error.message
      System.err.println("AI service is not available: ${error.message}")
    }
  }
}
