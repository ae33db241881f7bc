package com.intellij.writerside.nebula.apidoc

/**
 * Coarse grouping of status codes, derived from their first digit.
 */
enum class StatusKind {
    /**
     * Success status.
     */
    OK,

    /**
     * Redirect status.
     */
    REDIRECT,

    /**
     * Error status.
     */
    ERROR
}
