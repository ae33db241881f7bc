/**
 * One-line Kotlin program whose usages list one content element in guide.topic.
 */
fun main() = println("hi")
