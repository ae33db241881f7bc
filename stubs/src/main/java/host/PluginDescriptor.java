// Stand-in for the host's plug-in descriptor reader: reads META-INF/plugin.xml from the class path and lists what it declares.
//
// API (for the owners of actions, tool windows, run configurations, editing extensions...):
//   PluginDescriptor.get()                 the descriptor of the class path (read once; empty when there is no plugin.xml;
//                                          only id and name when the plug-in is disabled, see PluginManager.disablePlugin)
//   id(), name(), version(), isDisabled()  <id>, <name>, <version>; whether the plug-in is disabled
//   resourceBundle()                       <resource-bundle>: the bundle of the descriptor's texts (action.ID.text ...)
//   extensions("com.intellij.localInspection")
//                                          the elements registered for an extension point, by its qualified name
//                                          (defaultExtensionNs + tag name), in descriptor order
//   services("application"|"project"|"module")
//                                          the <applicationService>/<projectService>/<moduleService> elements
//   listeners("application"|"project")     the <listener class topic .../> elements of <applicationListeners>/<projectListeners>
//   actions(), groups()                    every <action>/<group> element of <actions>, also those nested in groups
//                                          (a group's children() keep its structure: action, group, separator, reference,
//                                          add-to-group, keyboard-shortcut ...)
//   extensionPoints()                      the <extensionPoint> elements the plug-in declares; qualifiedName(ep) gives their names
//   Element: tag(), attr(name), attributes(), children(), children(tag), child(tag), text()
// Runtime instances of registered extensions come from host.Extensions (instances(epName), create(element)).
// Reads optional descriptors too: <depends config-file="x.xml"> and <xi:include href="..."> next to plugin.xml.
package host;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PluginDescriptor {
  /** One XML element of the descriptor. */
  public record Element(String tag, Map<String, String> attributes, List<Element> children, String text) {
    public String attr(String name) {
      return attributes.get(name);
    }

    public List<Element> children(String tag) {
      return children.stream().filter(c -> c.tag.equals(tag)).toList();
    }

    public Element child(String tag) {
      return children.stream().filter(c -> c.tag.equals(tag)).findFirst().orElse(null);
    }

    @Override
    public String toString() {
      return "<" + tag + " " + attributes + ">";
    }
  }

  private static volatile PluginDescriptor instance;

  private String id;
  private String name;
  private String version;
  private String resourceBundle;
  private boolean disabled;
  private final Map<String, List<Element>> extensions = new LinkedHashMap<>();
  private final List<Element> applicationListeners = new ArrayList<>();
  private final List<Element> projectListeners = new ArrayList<>();
  private final List<Element> actions = new ArrayList<>();
  private final List<Element> groups = new ArrayList<>();
  private final List<Element> extensionPoints = new ArrayList<>();
  private final Set<String> readFiles = new HashSet<>();

  private PluginDescriptor() {
  }

  public static PluginDescriptor get() {
    if (instance == null) {
      synchronized (PluginDescriptor.class) {
        if (instance == null) {
          PluginDescriptor descriptor = new PluginDescriptor();
          descriptor.readClassPath();
          if (descriptor.id != null && com.intellij.ide.plugins.PluginManagerCore.isDisabled(descriptor.id)) {
            PluginDescriptor disabled = new PluginDescriptor();
            disabled.id = descriptor.id;
            disabled.name = descriptor.name;
            disabled.version = descriptor.version;
            disabled.disabled = true;
            descriptor = disabled;
          }
          instance = descriptor;
        }
      }
    }
    return instance;
  }

  public String id() {
    return id;
  }

  public String name() {
    return name;
  }

  /** Whether the plug-in is disabled: then it declares nothing. */
  public boolean isDisabled() {
    return disabled;
  }

  public String version() {
    return version;
  }

  /** The <resource-bundle> that holds the descriptor's texts (action.ID.text, group.ID.text ...), or null. */
  public String resourceBundle() {
    return resourceBundle;
  }

  public List<Element> extensions(String qualifiedEpName) {
    return Collections.unmodifiableList(extensions.getOrDefault(qualifiedEpName, List.of()));
  }

  public Set<String> extensionPointNames() {
    return Collections.unmodifiableSet(extensions.keySet());
  }

  public List<Element> services(String level) {
    return extensions("com.intellij." + level + "Service");
  }

  /** The listeners declared for the "application" or "project" level; a descriptor declares none for modules. */
  public List<Element> listeners(String level) {
    return Collections.unmodifiableList("project".equals(level) ? projectListeners : "application".equals(level) ? applicationListeners : List.of());
  }

  public List<Element> actions() {
    return Collections.unmodifiableList(actions);
  }

  public List<Element> groups() {
    return Collections.unmodifiableList(groups);
  }

  public List<Element> extensionPoints() {
    return Collections.unmodifiableList(extensionPoints);
  }

  /** The qualified name of a declared extension point: qualifiedName, or the plug-in id + "." + name. */
  public String qualifiedName(Element extensionPoint) {
    String qualified = extensionPoint.attr("qualifiedName");
    return qualified != null ? qualified : id + "." + extensionPoint.attr("name");
  }

  private void readClassPath() {
    try {
      Enumeration<URL> urls = PluginDescriptor.class.getClassLoader().getResources("META-INF/plugin.xml");
      while (urls.hasMoreElements()) {
        read(urls.nextElement());
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read the plug-in descriptor", e);
    }
  }

  private void read(URL url) throws Exception {
    if (url == null || !readFiles.add(url.toString())) return;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(false);
    Document document;
    try (InputStream in = url.openStream()) {
      document = factory.newDocumentBuilder().parse(in);
    }
    Element root = convert(document.getDocumentElement());
    for (Element child : root.children()) {
      switch (child.tag()) {
        case "id" -> id = id == null ? child.text().trim() : id;
        case "name" -> name = name == null ? child.text().trim() : name;
        case "version" -> version = version == null ? child.text().trim() : version;
        case "resource-bundle" -> resourceBundle = resourceBundle == null ? child.text().trim() : resourceBundle;
        case "extensions" -> {
          String ns = child.attributes().getOrDefault("defaultExtensionNs", child.attributes().get("xmlns"));
          for (Element extension : child.children()) {
            String key = ns == null ? extension.tag() : ns + "." + extension.tag();
            extensions.computeIfAbsent(key, k -> new ArrayList<>()).add(extension);
          }
        }
        case "applicationListeners" -> applicationListeners.addAll(child.children("listener"));
        case "projectListeners" -> projectListeners.addAll(child.children("listener"));
        case "actions" -> collectActions(child);
        case "extensionPoints" -> extensionPoints.addAll(child.children("extensionPoint"));
        case "depends" -> {
          String configFile = child.attr("config-file");
          if (configFile != null) read(new URL(url, configFile));
        }
        case "xi:include", "include" -> {
          String href = child.attr("href");
          if (href != null) read(href.startsWith("/") ? PluginDescriptor.class.getResource(href) : new URL(url, href));
        }
        default -> {
        }
      }
    }
  }

  private void collectActions(Element parent) {
    for (Element child : parent.children()) {
      if (child.tag().equals("action")) actions.add(child);
      else if (child.tag().equals("group")) {
        groups.add(child);
        collectActions(child);
      }
    }
  }

  private static Element convert(org.w3c.dom.Element element) {
    Map<String, String> attributes = new LinkedHashMap<>();
    NamedNodeMap map = element.getAttributes();
    for (int i = 0; i < map.getLength(); i++) {
      Node attribute = map.item(i);
      attributes.put(attribute.getNodeName(), attribute.getNodeValue());
    }
    List<Element> children = new ArrayList<>();
    StringBuilder text = new StringBuilder();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node instanceof org.w3c.dom.Element childElement) children.add(convert(childElement));
      else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
        text.append(node.getNodeValue());
      }
    }
    return new Element(element.getTagName(), Collections.unmodifiableMap(attributes), Collections.unmodifiableList(children),
                       text.toString());
  }
}
