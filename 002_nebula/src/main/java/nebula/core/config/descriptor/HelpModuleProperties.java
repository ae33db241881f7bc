/*
 * Wraps a module tag of the descriptor and gives the module's name and its HelpModuleDependency
 * children. Ihp reads the module name and dependency list through this class.
 */
package nebula.core.config.descriptor;

import com.intellij.psi.xml.XmlTag;

import java.util.List;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HelpModuleProperties extends ModelTagElement {
  @NonNls public static final String MODULE = "module";

  public HelpModuleProperties(@NotNull ModelRootOwner owner, 
                                @Nullable ModelTagElement parent, 
                                @Nullable String product, 
                                @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @NotNull
  public String getName() {
    // Reads the name attribute straight from the XML tag instead of through getProperty. A missing
    // attribute gives null from getAttributeValue, which is then passed to Utils.unknownIfNull.
    return Utils.unknownIfNull(getBaseElement().getAttributeValue("name"));
  }

  @NotNull
  public List<HelpModuleDependency> getDependencies() {
    return getChildren(HelpModuleDependency.class);
  }

  @Override 
  public void accept(ModelVisitor visitor) {
    visitor.visitHelpModuleProperties(this);
  }
}
