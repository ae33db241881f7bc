/**
 * A single Kotlin declaration, the snippet file of jinspect-docs.
 */
val x = 1
