package com.intellij.writerside.nebula.apidoc

/**
 * Represents the HTTP status code.
 *
 * @property code The HTTP status code as a string.
 */
@JvmInline
value class StatusCode(val code: String) {

    /**
     * Stores the number as text, so 404 becomes "404".
     */
    constructor(code: Int) : this(code.toString())

    /**
     * Gets the kind of status represented by this status code.
     * @return The [StatusKind] associated with this status code.
     */
    val kind: StatusKind
        get() = when (code.first()) {
            '2' -> StatusKind.OK
            '3' -> StatusKind.REDIRECT
            '4', '5' -> StatusKind.ERROR
            else -> StatusKind.OK
        }

    /**
     * Only the first character decides the kind: "404" is ERROR, "1xx" and "default" fall back to
     * OK, and an empty code throws.
     */
    companion object {
        val OK = StatusCode("200")
    }
}
