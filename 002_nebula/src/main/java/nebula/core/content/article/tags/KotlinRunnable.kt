/*
 * Turns the kotlin-* attributes of a code block into data-* attributes for output.
 */
package nebula.core.content.article.tags

private const val KOTLIN_RUNNABLE_ATTRIBUTE = "kotlin-runnable"
private const val KOTLIN_MIN_COMPILER_VERSION_ATTRIBUTE = "kotlin-min-compiler-version"
private const val KOTLIN_SERVER_ATTRIBUTE = "kotlin-server"
private const val DATA_RUNNABLE_ATTRIBUTE = "data-runnable"
private const val DATA_MIN_COMPILER_VERSION_ATTRIBUTE = "data-min-compiler-version"
private const val DATA_SERVER_ATTRIBUTE = "data-server"

val CodeBlock.kotlinRunnableAttribute: Boolean
  get() {
    return getProperty(KOTLIN_RUNNABLE_ATTRIBUTE).toBoolean()
  }

val CodeBlock.kotlinAttributes: Map<String, String>
  get() {
    // data-runnable is always present, and is "false" unless kotlin-runnable equals "true"
    // ignoring case; the other two keys are dropped when their kotlin-* attribute is absent,
    // leaving only non-null values.
    return mapOf(
      DATA_RUNNABLE_ATTRIBUTE to kotlinRunnableAttribute.toString(),
      DATA_MIN_COMPILER_VERSION_ATTRIBUTE to getProperty(KOTLIN_MIN_COMPILER_VERSION_ATTRIBUTE),
      DATA_SERVER_ATTRIBUTE to getProperty(KOTLIN_SERVER_ATTRIBUTE),
    ).filterValues { it != null }.mapValues { it.value!! }
  }
