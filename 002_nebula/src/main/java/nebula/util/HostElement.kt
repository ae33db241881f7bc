/*
 * Contract exposing a topic id and an index number, both as strings.
 */
package nebula.util

interface HostElement {
    val topicId: String
    val indexNumber: String
}
