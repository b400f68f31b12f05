// Stand-in for the IDE's open project.
package com.intellij.openapi.project

class Project
