// Stand-in for the host platform's TemplateSettings: the live templates the user keeps in the settings folder
// (templates/*.xml: <templateSet group="G"><template name="ABBREVIATION" value="TEXT with $VAR$ and $END$" description="...">
// <context><option name="CONTEXT-ID" value="true"/></context></template></templateSet>); a context id names a registered
// liveTemplateContext. None are bundled.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.diagnostic.Logger;
import host.Extensions;
import host.PluginDescriptor;
import host.Settings;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The <variable> elements of a template, with their expression and defaultValue, and attributes
 * such as toReformat are not read, so every variable from these files expands to empty text; the
 * platform reads them.
 */
public final class TemplateSettings {
  private static TemplateSettings instance;
  private final List<TemplateImpl> templates = new ArrayList<>();

  public static synchronized TemplateSettings getInstance() {
    if (instance == null) {
      instance = new TemplateSettings();
      instance.load(Settings.configDir().resolve("templates"));
    }
    return instance;
  }

  public List<TemplateImpl> getTemplates() {
    return templates;
  }

  public void addTemplate(TemplateImpl template) {
    templates.add(template);
  }

  private void load(Path folder) {
    if (!Files.isDirectory(folder)) return;
    try (Stream<Path> files = Files.list(folder)) {
      for (Path file : files.filter(f -> f.toString().endsWith(".xml")).sorted().toList()) {
        Element set = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        NodeList elements = set.getElementsByTagName("template");
        for (int i = 0; i < elements.getLength(); i++) {
          Element element = (Element)elements.item(i);
          TemplateImpl template = (TemplateImpl)TemplateManager.getInstance(null)
            .createTemplate(element.getAttribute("name"), set.getAttribute("group"), element.getAttribute("value"));
          NodeList options = element.getElementsByTagName("option");
          for (int j = 0; j < options.getLength(); j++) {
            Element option = (Element)options.item(j);
            TemplateContextType context = contextType(option.getAttribute("name"));
            if (context != null) template.getTemplateContext().setEnabled(context, Boolean.parseBoolean(option.getAttribute("value")));
          }
          templates.add(template);
        }
      }
    }
    catch (Exception e) {
      Logger.getInstance(TemplateSettings.class).warn("Cannot read the live templates in " + folder, e);
    }
  }

  /** The registered liveTemplateContext of that id, or null. */
  private static TemplateContextType contextType(String contextId) {
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.liveTemplateContext")) {
      if (contextId.equals(element.attr("contextId"))) return (TemplateContextType)Extensions.instance(element);
    }
    return null;
  }
}
