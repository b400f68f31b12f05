// Stand-in for the IDE.
package com.intellij.openapi.util.io

object FileUtil {
  fun toSystemIndependentName(path: String) = path.replace('\\', '/')
}
