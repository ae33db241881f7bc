/*
 * Registers image path completion on topic XML attributes, namely the src, dark-src and
 * preview-src attributes of img and video and the image and icon attributes of card, and on build
 * profile elements such as the header logo, favicons, video cover and link and notice icons. Both
 * providers use the same combined pattern, so a matching position gets path component entries,
 * with the origin attribute added, as well as file name entries.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.StandardPatterns
import stardust.util.PsiRefUtil
import stardust.util.inBuildProfilesXml

class XmlImagePathCompletionContributor : CompletionContributor() {

  init {

    val topicPattern = StandardPatterns.or(
      PsiRefUtil.patternForValueOf("src", "img", true),
      PsiRefUtil.patternForValueOf("src", "img", true),
      PsiRefUtil.patternForValueOf("preview-src", "video", true),
      PsiRefUtil.patternForValueOf("dark-src", "img", true),
      PsiRefUtil.patternForValueOf("preview-src", "img", true),
      PsiRefUtil.patternForValueOf("image", "card", true),
      PsiRefUtil.patternForValueOf("icon", "card", true),
    )

    // These patterns match only inside build profiles XML.
    val buildProfilesPattern = StandardPatterns.or(
      PsiRefUtil.patternForTextOf("header-logo", true).inBuildProfilesXml(),
      PsiRefUtil.patternForTextOf("custom-favicons", true).inBuildProfilesXml(),
      PsiRefUtil.patternForTextOf("custom-video-cover", true).inBuildProfilesXml(),
      PsiRefUtil.patternForValueOf("icon", "link", true).inBuildProfilesXml(),
      PsiRefUtil.patternForValueOf("icon", "notice", true).inBuildProfilesXml()
    )

    extend(
      CompletionType.BASIC,
      StandardPatterns.or(topicPattern, buildProfilesPattern),
      ImagePathComponentCompletionProvider(addOriginAttribute = true)
    )
    extend(
      CompletionType.BASIC,
      StandardPatterns.or(topicPattern, buildProfilesPattern),
      ImagePathFileNameCompletionProvider()
    )
  }
}
