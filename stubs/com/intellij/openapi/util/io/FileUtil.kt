// Stand-in for the IDE's file utilities.
package com.intellij.openapi.util.io

object FileUtil {
  fun toSystemIndependentName(path: String) = path.replace('\\', '/')
}
