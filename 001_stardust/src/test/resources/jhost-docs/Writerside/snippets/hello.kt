/**
 * One-line Kotlin program printing hi, a snippet of jhost-docs.
 */
fun main() = println("hi")
