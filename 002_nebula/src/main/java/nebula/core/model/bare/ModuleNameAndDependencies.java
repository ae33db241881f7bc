/*
 * Maps a module element's name attribute and its repeated depends-on children through JAXB field
 * access. getDependencyNames turns the raw DependsOn list into a set of names, so callers don't
 * need to handle a missing list.
 */
package nebula.core.model.bare;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import nebula.util.Utils;

import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = "module")
@XmlAccessorType(XmlAccessType.FIELD)
public class ModuleNameAndDependencies {

  @XmlAttribute(name = "name")
  private String name;

  @XmlElement(name = "depends-on")
  private List<DependsOn> depends;

  public String getName() {
    return name;
  }

  /**
   * Returns the bound list itself, which is null when the element had no depends-on children.
   */
  public List<DependsOn> getDepends() {
    return depends;
  }

  @NotNull
  public Set<String> getDependencyNames() {
    // A null list gives an empty set. Otherwise names are gathered into a set, so two depends-on
    // entries with the same name yield one entry.
    return depends == null
           ? Collections.emptySet()
           : depends.stream().map(DependsOn::getName).collect(Collectors.toSet());
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + Utils.identityHashString(this)
        + ":name: " + name
        + ", depends-on: " + depends;
  }
}
