/*
 * Models the inline link tag: it checks which children a link may contain, hands visitors to
 * visitA, and turns a link into a JSON object. Checking goes through the shared A_TAG_VALIDATOR.
 * That validator pairs an individual rule, whose predicate tests one child, with a context rule
 * that looks at the tag's children together. The nested serializer reads the title, description,
 * usable href and optional type from the element.
 */
package nebula.core.content.article.tags;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelElementsKt;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelSerializerBase;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextRepresentation;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.WrapperUtil;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@JsonSerialize(using = A.ASerializer.class)
public class A extends AnchorTag {

  /**
   * Children a link may hold besides text: the inline formatting elements plus img.
   */
  public static final Set<String> ALLOWED_LINK_CHILDREN = ModelElementsKt.union(
          ModelElementsKt.INLINE_FORMATTING_ELEMENTS(), "img");
  public static final @NonNls String A = "a";

  /**
   * Raises MRK009 for a child that is neither a text node nor named in ALLOWED_LINK_CHILDREN.
   */
  private static final IndividualRuleset RULE_ALLOWED_CHILDREN =
          IndividualRuleset.create(ProblemId.Markup.MRK009,
                                   new IndividualRule(NebulaBundle.messagePointer("tags.a.validation.element.is.one.of.allowed.set"),
                                                      child ->
                                                              child instanceof ModelTextRepresentation
                                                          || ALLOWED_LINK_CHILDREN.contains(child.getElementName())));

  /**
   * Raises MRK011 and judges all children of the tag together, after blank text nodes are dropped.
   */
  private static final ContextRuleset<A> RULE_COMBINATION_ALLOWED =
          ContextRuleset.create(
                  new ContextRule<>(ProblemId.Markup.MRK011, tag -> {
                    // Blank text nodes are ignored when checking the combination of children
                    List<ModelBaseElement> elementsToCheck =
                            ContainerUtil.filter(tag.getChildren(),
                                                 child -> {
                                                   if (child instanceof ModelTextRepresentation textElement) {
                                                     // Blankness is tested on the interpolated text with
                                                     // Scope.ALL, so a node whose variables expand to
                                                     // nothing but whitespace is dropped as well.
                                                     String text = textElement.getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope.ALL);
                                                     return !StringUtil.isEmptyOrSpaces(text);
                                                   }
                                                   else {
                                                     return true;
                                                   }
                                                 });
                    // Zero or one remaining child always passes, so a link that wraps one element
                    // of any name between whitespace passes this rule. RULE_ALLOWED_CHILDREN still
                    // checks that element's name.
                    if (elementsToCheck.size() <= 1) return true;
                    // With two or more remaining children, every one must be text or an allowed
                    // name. For example, text plus img passes, while text plus a name outside the
                    // set fails. orElse(true) only applies to an empty stream.
                    return elementsToCheck.stream()
                            .map(c -> c instanceof ModelTextRepresentation ||
                                      ALLOWED_LINK_CHILDREN.contains(c.getElementName()))
                            .reduce(Boolean::logicalAnd)
                            .orElse(true);
                  }));

  /**
   * Shared by every A instance; the second argument is passed as null.
   */
  public static final TagValidator<A> A_TAG_VALIDATOR = new TagValidator<>(RULE_ALLOWED_CHILDREN, null, RULE_COMBINATION_ALLOWED);

  public A(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  protected @NotNull TagValidator<A> getValidator() {
    return A_TAG_VALIDATOR;
  }

  @Override
  public boolean isInlineElement() {
    return true;
  }

  @Nullable
  public String getType() {
    // Null when the tag has no type property; JSON_SERIALIZER then omits the type field.
    return getProperty("type");
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitA(this);
  }

  public static class ASerializer extends ModelSerializerBase<A> {

    /**
     * Writes a single flat object whose url comes from getUsableHref and not from the raw
     * property. A type key is added only when getType returns non-null.
     */
    public static final WrapperUtil.ThrowableTriConsumer<A, JsonGenerator, SerializerProvider, IOException> JSON_SERIALIZER =
            (value, jsonGenerator, serializers) -> {
              jsonGenerator.writeStartObject();
              jsonGenerator.writeStringField("title", value.getSimpleTitle());
              jsonGenerator.writeStringField("description", value.getDescription());
              jsonGenerator.writeStringField("url", value.getUsableHref());
              String type = value.getType();
              if (type != null) {
                jsonGenerator.writeStringField("type", type);
              }
              jsonGenerator.writeEndObject();
            };

    @Override
    public WrapperUtil.ThrowableTriConsumer<A, JsonGenerator, SerializerProvider, IOException> getJsonSerializer() {
      return JSON_SERIALIZER;
    }

    @Override
    public WrapperUtil.ThrowableTriConsumer<A, JsonGenerator, SerializerProvider, IOException> getXMLSerializer() {
      return null;
    }
  }
}
