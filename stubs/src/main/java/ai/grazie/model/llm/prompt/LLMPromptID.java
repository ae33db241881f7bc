// Stand-in for the cloud client's identifier of a registered LLM prompt.
package ai.grazie.model.llm.prompt;

public final class LLMPromptID {
  private final String id;

  public LLMPromptID(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LLMPromptID other && other.id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return id;
  }
}
