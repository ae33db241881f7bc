/**
 * One-line Kotlin program printing Hello, kept among the jbuild-docs code snippets.
 */
fun main() = println("Hello")
