// Stand-in for the IDE's small list.
package com.intellij.util

class SmartList<T>(vararg elements: T) : ArrayList<T>(elements.asList())
