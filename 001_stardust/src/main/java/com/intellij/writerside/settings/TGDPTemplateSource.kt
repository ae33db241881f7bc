package com.intellij.writerside.settings

/**
 * Where the TGDP topic templates come from: the latest archive downloaded from the templates
 * repository, or the archive bundled with the plugin.
 */
enum class TGDPTemplateSource {
  DOWNLOADED,
  BUNDLED,
}
