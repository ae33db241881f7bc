/*
 * Distinguishes image media from video media.
 */
package stardust.util

enum class MediaType {
    IMAGE,
    VIDEO,
}
