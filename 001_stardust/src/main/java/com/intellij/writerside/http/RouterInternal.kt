/*
 * Marks router internals; using them requires opting in with @OptIn(RouterInternal::class).
 */
package com.intellij.writerside.http

import kotlin.RequiresOptIn

@RequiresOptIn(message = """Please do not use directly. These are meant to be private 
    but are public because they must be accessible from public inline methods.""")
internal annotation class RouterInternal
