// Stand-in for the cloud client's identifier of an LLM profile (the model a chat request goes to).
package ai.grazie.model.llm.profile;

public final class LLMProfileID {
  private final String id;

  public LLMProfileID(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LLMProfileID other && other.id.equals(id);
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
