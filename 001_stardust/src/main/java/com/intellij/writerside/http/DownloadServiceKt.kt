package com.intellij.writerside.http
