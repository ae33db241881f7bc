/*
 * Binds, through JAXB field access, a root element named ihp to the single module child it holds,
 * kept as a ModuleNameAndDependencies. Jackson reading of the same class skips unknown properties,
 * and the getter returns the bound object as is, so it stays null when the element is absent.
 */
package nebula.core.model.bare;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import nebula.util.Utils;

@XmlRootElement(name = "ihp")
@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpDescriptor {

  @XmlElement(name = "module")
  private ModuleNameAndDependencies moduleNameAndDependencies;

  public ModuleNameAndDependencies getModule() {
    return moduleNameAndDependencies;
  }

  @Override
  public String toString() {
    // Puts the simple class name and Utils.identityHashString before the module's own text, which
    // prints null when no module was bound.
    return this.getClass().getSimpleName() + Utils.identityHashString(this)
        + ":module: " + moduleNameAndDependencies;
  }
}
