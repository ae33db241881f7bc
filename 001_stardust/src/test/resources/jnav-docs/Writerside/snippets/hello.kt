/**
 * One-line Kotlin program that guide.topic in jnav-docs navigates to.
 */
fun main() = println("hi")
