package com.intellij.writerside.intentions.md2sml
