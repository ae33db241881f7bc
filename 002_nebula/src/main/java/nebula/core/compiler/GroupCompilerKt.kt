/*
 * Names a group's zip archive: group docs gives webHelpDOCS2-all.zip.
 */
package nebula.core.compiler

internal fun webArchiveName(buildGroup: GroupCompiler.Group) = "webHelp${buildGroup.name.uppercase()}2-all.zip"
