/**
 * One-line Kotlin program printing hi, a snippet of jgesture-docs.
 */
fun main() = println("hi")
