package com.intellij.writerside.run

/**
 * Type identifier of the Stardust run configuration type
 */
const val TYPE_ID = "StardustRunConfiguration"
