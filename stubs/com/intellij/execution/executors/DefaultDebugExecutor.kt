// Stand-in for the IDE.
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultDebugExecutor : Executor
