// Stand-in for the IDE.
package com.intellij.util

class SmartList<T>(vararg elements: T) : ArrayList<T>(elements.asList())
