package nebula.core.model.bare;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import nebula.util.Utils;

/**
 * One "depends-on" element of a module: the name of the module it depends on.
 */
@XmlRootElement(name = "depends-on")
@XmlAccessorType(XmlAccessType.FIELD)
public class DependsOn {

  @XmlAttribute(name = "name")
  private String name;

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + Utils.identityHashString(this)
        + ":name: " + name;
  }
}
