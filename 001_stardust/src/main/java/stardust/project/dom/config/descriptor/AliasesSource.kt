/*
 * Declares an empty abstract class with no members of its own.
 */
package stardust.project.dom.config.descriptor

abstract class AliasesSource
