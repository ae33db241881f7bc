/*
 * Product states paired with their status attribute values in profiles.
 */
package nebula.core.compiler

enum class ProductState (val xmlAttributeValue: String) {
    EAP("eap"),
    DEPRECATED("deprecated"),
    RELEASE("release")
}
