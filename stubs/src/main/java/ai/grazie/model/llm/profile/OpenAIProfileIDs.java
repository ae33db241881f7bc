// Stand-in for the cloud client's list of OpenAI chat profiles.
package ai.grazie.model.llm.profile;

public final class OpenAIProfileIDs {
  private OpenAIProfileIDs() {
  }

  public static final class Chat {
    private Chat() {
    }

    public static final LLMProfileID ChatGPT = new LLMProfileID("openai-chat-gpt");
    /** The same profile; callers use both spellings. */
    public static final LLMProfileID chatGPT = ChatGPT;
  }
}
