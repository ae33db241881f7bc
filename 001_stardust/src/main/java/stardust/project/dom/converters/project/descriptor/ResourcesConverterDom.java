/*
 * Sets up DomBaseConverter for Tags references to a resources list, using r.list as the default
 * file name.
 */
package stardust.project.dom.converters.project.descriptor;

import stardust.project.dom.config.containers.Tags;

class ResourcesConverterDom extends DomBaseConverter<Tags> {
  @Override
  protected String getTemplateName() {
    return "Writerside Resources List";
  }
  @Override
  protected String getDefaultFileName() {
    return "r.list";
  }
}
