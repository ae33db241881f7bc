/*
 * Sets up DomBaseConverter for Vars references to a variables list, using v.list as the default
 * file name.
 */
package stardust.project.dom.converters.project.descriptor;

import stardust.project.dom.config.containers.Vars;

class VarsConverterDom extends DomBaseConverter<Vars> {
  @Override
  protected String getTemplateName() {
    return "Writerside Var List";
  }
  @Override
  protected String getDefaultFileName() {
    return "v.list";
  }
}
