/*
 * Sets up DomBaseConverter for Tags references to a tags list, using g.list as the default file
 * name.
 */
package stardust.project.dom.converters.project.descriptor;

import stardust.project.dom.config.containers.Tags;

public class TagsConverterDom extends DomBaseConverter<Tags> {
  @Override
  protected String getTemplateName() {
    return "Writerside Tags List";
  }
  @Override
  protected String getDefaultFileName() {
    return "g.list";
  }
}
