// Stand-in for the IDE's build descriptor.
package com.intellij.build

class DefaultBuildDescriptor
