package com.intellij.writerside.http

import org.intellij.lang.annotations.Language

@Language("regexp")
private const val NAME: String = """[^/?#]*"""
