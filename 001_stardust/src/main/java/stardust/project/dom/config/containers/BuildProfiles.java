/*
 * Models a build profiles file as build-profile items plus layouts, and edits per-product
 * variables directly on the XML. A variable lookup starts at the root tag, optionally moves into
 * the build-profile whose instance or product attribute matches a product id, and then reads the
 * variables child. The noindex-content and offline-docs helpers fall back to defaults when tags
 * are absent, and their setters create any missing profile, variables tag or value tag.
 */
package stardust.project.dom.config.containers;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTagList;

import java.util.List;
import java.util.Objects;

import nebula.core.compiler.ProductState;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.BuildProfile;
import stardust.project.dom.config.items.Layout;

public abstract class BuildProfiles extends DomItemContainer<BuildProfile> {

  /**
   * Newly created build-profile tags are written with this attribute, while lookups also accept
   * PRODUCT_ID_ATTR_ALT.
   */
  @NonNls public static final String PRODUCT_ID_ATTR = "instance";
  @NonNls public static final String PRODUCT_ID_ATTR_ALT = "product";
  @NonNls public static final String VARIABLES = "variables";

  @Override
  @Stubbed
  @SubTagList("build-profile")
  @NotNull
  public abstract List<BuildProfile> getItems();

  @SubTagList("layout")
  @NotNull
  public abstract List<Layout> getLayouts();

  @NonNls public static final String BUILD_PROFILE = "build-profile";

  /**
   * A null productId writes to the root-level variables; otherwise a build-profile for that
   * product is created if missing.
   */
  public void setNoindexContent(@Nullable String productId, @Nullable ProductState state, boolean value) {
    XmlTag buildprofilesTag = getXmlTag();
    if( buildprofilesTag == null ) {
      return;
    }
    if( productId != null ) {
      XmlTag product = findProductProfileTag(buildprofilesTag, productId );
      if( product == null ) {
        product = buildprofilesTag.createChildTag(BUILD_PROFILE, null, "", false );
        product.setAttribute(PRODUCT_ID_ATTR, productId );
        // addSubTag returns the tag actually inserted into the file, so later edits use that value
        // and not the detached child created above.
        product = buildprofilesTag.addSubTag(product, false );
      }
      buildprofilesTag = product;
    }
    XmlTag variablesTag = buildprofilesTag.findFirstSubTag(VARIABLES );
    if( variablesTag == null ) {
      variablesTag = buildprofilesTag.createChildTag(VARIABLES, null, "", false );
      variablesTag = buildprofilesTag.addSubTag(variablesTag, false );
    }
    // The matching tag is deleted and a fresh one appended, so the entry moves to the end of
    // variables.
    XmlTag noindexTag = getNoindexTag(variablesTag, state);
    if( noindexTag != null ) {
      noindexTag.delete();
    }
    noindexTag = variablesTag.createChildTag("noindex-content", null, Boolean.toString(value), false );
    // With a null state the status attribute is left out, which is how getNoindexTag finds the
    // state-independent entry.
    if( state != null ) {
      noindexTag.setAttribute("status", state.getXmlAttributeValue() );
    }
    noindexTag = variablesTag.addSubTag(noindexTag, false );
  }

  public boolean getNoindexContent(@Nullable String productId, @Nullable ProductState state) {
    // A missing root, variables tag or matching tag reads as true; only text equal to false after
    // trimming, in any case, reads as false.
    boolean defaultValue = true;
    XmlTag buildprofilesTag = getXmlTag();
    if( buildprofilesTag == null ) {
      return defaultValue;
    }
    if( productId != null ) {
      XmlTag product = findProductProfileTag(buildprofilesTag, productId );
      // Unlike getVariableTag, a missing product profile falls back to the root-level variables.
      if( product != null ) {
        buildprofilesTag = product;
      }
    }
    XmlTag variablesTag = buildprofilesTag.findFirstSubTag(VARIABLES );
    if( variablesTag == null ) {
      return defaultValue;
    }
    XmlTag noindexTag = getNoindexTag(variablesTag, state);
    if( noindexTag == null ) {
      return defaultValue;
    }
    String textContent = noindexTag.getValue().getText();
    if( textContent.trim().equalsIgnoreCase("false") ) {
      return false;
    }
    return true;
  }

  /**
   * Returns the first noindex-content tag whose status equals the state's XML value. For example,
   * given a tag with status X and a tag with no status, a null state picks the second.
   */
  private static XmlTag getNoindexTag(XmlTag variablesTag, @Nullable ProductState state) {
    XmlTag[] noindexTags = variablesTag.findSubTags("noindex-content" );
    return ContainerUtil.find(noindexTags, tag ->
        Objects.equals(tag.getAttributeValue("status"), state == null ? null : state.getXmlAttributeValue()));
  }

  @Nullable
  public Boolean getOfflineArtifact(@Nullable String productId) {
    // A missing profile, variables tag or offline-docs tag reads as false, as does any text other
    // than true (ignoring case and surrounding spaces).
    XmlTag tag = getVariableTag(productId, "offline-docs", false);
    if( tag == null ) {
      return false;
    }
    return tag.getValue().getText().trim().equalsIgnoreCase("true");
  }

  public void setOfflineArtifact(@Nullable String productId, boolean value) {
    Boolean curValue = getOfflineArtifact(productId);
    if( curValue == null && !value ) {
      // both are null/false do not create new tag
      return;
    }
    // An absent tag already reads as false, so storing false creates nothing.
    XmlTag tag = getVariableTag(productId, "offline-docs", false);
    if( tag == null && !value ) {
      return;
    }
    // Creates the profile, variables and offline-docs tags as needed, then overwrites the text.
    tag = getVariableTag(productId, "offline-docs", true );
    tag.getValue().setText(value ? "true" : "false" );
  }

  /**
   * Walks from the root to the product's build-profile (when productId is given), then to
   * variables, then to the named variable. With create false it returns null at the first missing
   * level; with create true it adds each missing level in that order.
   */
  @Nullable
  @Contract("_, _, true -> !null")
  public XmlTag getVariableTag(@Nullable String productId, @NotNull String variableName, boolean create) {
    XmlTag buildprofilesTag = getXmlTag();
    if( buildprofilesTag == null ) {
      return null;
    }
    if( productId != null ) {
      XmlTag product = findProductProfileTag(buildprofilesTag, productId );
      if( product == null ) {
        if( !create ) {
          // no overriding build profile found for requested product
          return null;
        }
        product = buildprofilesTag.createChildTag(BUILD_PROFILE, null, "", false );
        product.setAttribute(PRODUCT_ID_ATTR, productId );
        product = buildprofilesTag.addSubTag(product, false );
      }
      buildprofilesTag = product;
    }
    XmlTag variablesTag = buildprofilesTag.findFirstSubTag(VARIABLES );
    if( variablesTag == null ) {
      if( !create ) {
        // no <variables> tag for that product
        return null;
      }
      variablesTag = buildprofilesTag.createChildTag(VARIABLES, null, "", false );
      variablesTag = buildprofilesTag.addSubTag(variablesTag, false );
    }
    XmlTag variableTag = variablesTag.findFirstSubTag(variableName );
    if( variableTag == null ) {
      if( !create ) {
        return null;
      }
      variableTag = variablesTag.createChildTag(variableName, null, "", false );
      variableTag = variablesTag.addSubTag(variableTag, false );
    }
    return variableTag;
  }

  @Nullable
  private static XmlTag findProductProfileTag(@NotNull XmlTag parent, @NotNull String productId) {
    XmlTag[] profiles = parent.findSubTags(BUILD_PROFILE );
    // Picks the first build-profile in document order whose instance or product attribute equals
    // productId.
    return ContainerUtil.find(profiles, tag -> Objects.equals(tag.getAttributeValue(PRODUCT_ID_ATTR), productId)
        || Objects.equals(tag.getAttributeValue(PRODUCT_ID_ATTR_ALT), productId));
  }

  @Nullable
  public Layout getLayoutByName(@NotNull String name) {
    for (Layout layout : getLayouts()) {
      if (name.equals(layout.getName().getValue())) {
        return layout;
      }
    }
    return null;
  }

  @Nullable
  public BuildProfile getBuildProfileById(@NotNull String id) {
    for (BuildProfile profile : getItems()) {
      if (id.equals(profile.getId().getStringValue())) {
        return profile;
      }
    }
    return null;
  }

  @NotNull
  public Layout getDefaultLayout() {
    // Requires at least one layout element; with none, List.get(0) throws
    // IndexOutOfBoundsException.
    return getLayouts().get(0);
  }
}
