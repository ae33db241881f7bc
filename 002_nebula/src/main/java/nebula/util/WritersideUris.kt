package nebula.util

/**
 * Writerside base URI constant.
 */
object WritersideUris {
    // Primary Writerside URI
    const val PRIMARY_BASE_URI = "https://resources.jetbrains.com/writerside/1.0/"
}
