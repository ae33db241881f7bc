/*
 * Declares an empty class with no members or behavior of its own.
 */
package stardust.project.dom.config.containers

class Aliases
