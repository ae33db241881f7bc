/*
 * Defines the Jackson XML model for property maps: a propmaps root holding unwrapped propmap
 * elements, each holding unwrapped prop elements with name and value attributes. Propmap serves
 * its props through the IPropertyBundle interface via a name-to-property map built lazily. It
 * limits availability by an instance attribute that defaults to the any-product wildcard. The key,
 * value and bundle-name getters turn missing text into empty strings.
 */
package com.intellij.writerside.nebula.propmaps;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlPropmaps {
  @JacksonXmlRootElement(localName = Prop.PROP)
  public static class Prop implements IPropmapModel.IProperty {
    public static final String PROP = "prop";
    public static final String NAME = "name";
    public static final String VALUE = "value";

    @JacksonXmlProperty(isAttribute = true, localName = NAME)
    private String key;
    @JacksonXmlProperty(isAttribute = true, localName = VALUE)
    private String value;

    /**
     * No-argument constructor used when Jackson builds the object from XML.
     */
    Prop() {
    }

    Prop(@NotNull String key, @NotNull String value) {
      this.key = key;
      this.value = value;
    }

    @NotNull
    @Override
    public String getKey() {
      // Null, empty or whitespace-only keys all read as an empty string; getValue applies the same
      // rule.
      return StringUtil.isEmptyOrSpaces(key) ? "" : key;
    }

    @Deprecated
    @JsonIgnore
    public final String getName() {
      return getKey();
    }

    @Override
    @JsonIgnore
    @NotNull
    public String getValue() {
      return StringUtil.isEmptyOrSpaces(value) ? "" : value;
    }
  }

  @JacksonXmlRootElement(localName = Propmap.PROPMAP)
  public static class Propmap implements IPropmapModel.IPropertyBundle {
    public static final String PROPMAP = "propmap";

    public static final String NAME = "name";
    public static final String INSTANCE = "instance";
    public static final String FOR_ANY_INSTANCE = "*";

    @JacksonXmlProperty(localName = Prop.PROP)
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<Prop> props;
    @JacksonXmlProperty(isAttribute = true, localName = NAME)
    private String name;
    @JacksonXmlProperty(isAttribute = true, localName = INSTANCE)
    private String instance = FOR_ANY_INSTANCE;
    @JsonIgnore
    private Map<String, Prop> myPropertiesMap;

    Propmap() {
    }

    Propmap(@NotNull String name, @NotNull String instance, @NotNull List<Prop> props) {
      this.name = name;
      this.instance = instance;
      this.props = props;
    }

    @NotNull
    @Override
    @JsonIgnore
    public String getBundleName() {
      // Only null or empty names are mapped to empty; a whitespace-only name is returned as is.
      return StringUtil.isEmpty(name) ? "" : name;
    }

    @Override
    @JsonIgnore
    public boolean isAvailableFor(@NotNull String product) {
      // A product must match the instance attribute exactly unless that attribute is the wildcard.
      return isForAllProducts() || product.equals(instance);
    }

    @Nullable
    @Override
    @JsonIgnore
    public IPropmapModel.IProperty findProperty(@NotNull String key) {
      return getProperties().get(key);
    }

    @NotNull
    @Override
    @JsonIgnore
    public Iterable<IPropmapModel.IProperty> listProperties() {
      // Maps each value to itself only to widen the element type to IProperty.
      return ContainerUtil.map(getProperties().values(), p -> p);
    }

    @Override
    @JsonIgnore
    public boolean isForAllProducts() {
      return FOR_ANY_INSTANCE.equals(instance);
    }

    private @NotNull Map<String, Prop> getProperties() {
      if (myPropertiesMap == null) {
        List<Prop> safeProps = props == null ? Collections.emptyList() : props;
        // Props with blank names are dropped, and when names repeat the later prop wins, e.g. two
        // props named a with values 1 and 2 leave findProperty("a") returning the one with value
        // 2.
        Map<String, Prop> classifiedProps = safeProps.stream()
          .filter(it -> !StringUtil.isEmptyOrSpaces(it.getName()))
          .collect(Collectors.toMap(Prop::getName, p -> p, (old, next) -> next));
        myPropertiesMap = Collections.unmodifiableMap(classifiedProps);
      }
      return myPropertiesMap;
    }

    @NotNull
    public List<? extends IPropmapModel.IProperty> internalListProps() {
      // Unlike listProperties, returns the raw list, including blank-named and duplicate props.
      return props == null ? List.of() : props;
    }
  }

  @JacksonXmlRootElement(localName = Propmaps.PROPMAPS)
  public static class Propmaps {
    static final String PROPMAPS = "propmaps";

    @JacksonXmlProperty(localName = Propmap.PROPMAP)
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<Propmap> propmaps;

    Propmaps() {
    }

    Propmaps(@NotNull List<Propmap> propmaps) {
      this.propmaps = propmaps;
    }

    public List<Propmap> getPropmaps() {
      // Returned as stored, without the null-to-empty substitution that the props accessors apply.
      return propmaps;
    }
  }
}
