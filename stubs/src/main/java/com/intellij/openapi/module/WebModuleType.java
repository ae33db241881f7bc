// Stand-in for the host platform's WebModuleType: the module kind of web content.
package com.intellij.openapi.module;

public class WebModuleType extends ModuleType<Object> {
  public static final String WEB_MODULE = "WEB_MODULE";
  private static final WebModuleType INSTANCE = new WebModuleType();

  private WebModuleType() {
    super(WEB_MODULE);
  }

  public static WebModuleType getInstance() {
    return INSTANCE;
  }
}
