// Stand-in for the IDE.
package com.intellij.build

/**
 * Empty here; the IDE class describes a build.
 */
class DefaultBuildDescriptor
