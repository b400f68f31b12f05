// Stand-in for the IDE.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import java.io.File

class Module(val project: Project, val directory: File) : UserDataHolderBase()
