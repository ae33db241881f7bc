package stardust.util

import com.intellij.patterns.PsiElementPattern

/**
 * Matches whenever the psi element is within a buildprofiles.xml file
 */
fun PsiElementPattern<*, *>.inBuildProfilesXml(): PsiElementPattern<*, *> {
    // Only files accepted by the shared buildprofiles.xml pattern match.
    return this.inFile(PsiRefUtil.OUR_BUILDPROFILES_XML)
}

/**
 * Only files accepted by the shared build groups pattern match.
 */
fun PsiElementPattern<*, *>.inBuildGroupsXml(): PsiElementPattern<*, *> {
    return this.inFile(PsiRefUtil.OUR_BUILD_GROUPS_XML)
}
