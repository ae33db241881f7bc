package com.intellij.writerside.nebula.cachesystem
