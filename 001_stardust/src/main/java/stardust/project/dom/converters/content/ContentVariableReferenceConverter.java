/*
 * Resolves the name of a var element. A var that is a declaration accepts any name. Any other var
 * resolves only to a name found in the snippet its parent include points at. To find that snippet,
 * the code takes the article named by the include's "from" attribute and the element with the
 * include's "element-id" inside it, then gathers names from that element and all its descendants.
 * The same set feeds completion variants, and the error message depends on whether the tag is a
 * var at all.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.ResolvingConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.dom.content.Include;
import stardust.project.dom.content.Var;
import stardust.project.dom.shared.ValueUtils;
import stardust.project.model.ModelTagElement;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;

public class ContentVariableReferenceConverter extends ResolvingConverter<String> {
  @Override
  public @Nullable LookupElement createLookupElement(String variable) {
    return variable == null
           ? null
           : LookupElementBuilder.create(variable)
                                 .withIcon(StardustIcons.Var);
  }

  @Override
  public @NotNull Collection<? extends String> getVariants(ConvertContext context) {
    // This is empty unless the tag is a var directly inside an include whose article and element
    // both resolve.
    return possibleVariableNames(context);
  }

  private @Nullable Var contextVar(@NotNull ConvertContext context) {
    DomManager manager = DomManager.getDomManager(context.getProject());
    DomElement contextElement = manager.getDomElement(context.getTag());
    return contextElement instanceof Var ? (Var) contextElement : null;
  }

  @Override
  public String getErrorMessage(@Nullable String s, ConvertContext context) {
    Var initialVar = contextVar(context);
    // A tag that is not a var gets the "not declared" message. A var whose name is missing from
    // the include target gets the "not used" message.
    return initialVar == null
           ? StardustMessages.getInstance().getMessage("converters.variable.is.not.declared", s)
           : StardustMessages.getInstance().getMessage("converters.variable.is.not.used.in.the.include.target", s);
  }

  // Collects variable names declared or referenced in the snippet targeted by the enclosing include
  private @NotNull Set<String> possibleVariableNames(@NotNull ConvertContext context) {
    Set<String> variableNames = new HashSet<>();
    Var initialVar = contextVar(context);
    if (initialVar != null) {
      DomElement parent = initialVar.getParentElement();
      // Only the direct parent is checked, so a var nested deeper than directly under an include
      // yields an empty set.
      if (parent instanceof Include include) {
        Article from = HelpSolution.getInstance(context.getProject())
                                   .findArticle(include.getXmlTag().getAttributeValue("from"));
        if (from != null) {
          ModelTagElement snippet = from.getRoot().getDeclaredElementById(
              include.getXmlTag().getAttributeValue("element-id"));
          if (snippet != null) {
            // The snippet itself goes first, so its own name or text counts along with its
            // descendants.
            List<ModelTagElement> allDescendants = new ArrayList<>(Collections.singleton(snippet));
            allDescendants.addAll(snippet.getDescendantElementsAsList());
            for (ModelTagElement descendant : allDescendants) {
              // A var element contributes its "name" property when that is non-empty. Any other
              // element contributes the variable names that ValueUtils parses out of its raw text
              // content.
              if (descendant.getName().equals("var")) {
                if (StringUtil.isNotEmpty(descendant.getProperty("name")))
                  variableNames.add(descendant.getProperty("name"));
              }
              else {
                ValueUtils.getVariableNames(descendant.getRawTextContent())
                          .stream()
                          .filter(v -> !variableNames.contains(v.name))
                          .forEach(variable -> variableNames.add(variable.name));
              }
            }
          }
        }
      }
    }
    // The result is returned read-only, and it is rebuilt on every call with no caching.
    return Collections.unmodifiableSet(variableNames);
  }

  @Override
  public @Nullable String fromString(String s, ConvertContext context) {
    if(s == null)
      return null;
    Var initialVar = contextVar(context);
    if (initialVar == null) {
      // When the tag is not a var, every value stays unresolved.
      return null;
    }
    else if (initialVar.isDeclaration()) {
      return s;
    }
    else {
      // For example, if the target snippet contains a var named "product", then "product" resolves
      // and "prod" fails.
      return possibleVariableNames(context).contains(s) ? s : null;
    }
  }

  @Override
  public @Nullable String toString(@Nullable String s, ConvertContext context) {
    return s;
  }
}
