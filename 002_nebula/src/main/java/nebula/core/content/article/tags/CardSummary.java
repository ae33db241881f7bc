/*
 * A Summary subtype for the "card-summary" tag; it differs from its parent only in its tag
 * constant and in routing visitors to visitCardSummary.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Summary for card
 */
public class CardSummary extends Summary {
  @NonNls
  public static final String CARD_SUMMARY = "card-summary";

  public CardSummary(@NotNull ModelRootOwner owner,
                     @Nullable ModelTagElement parent,
                     @Nullable String instanceProfileId,
                     @NotNull XmlTag baseElement) {
    super(owner, parent, instanceProfileId, baseElement);
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitCardSummary(this);
  }
}
