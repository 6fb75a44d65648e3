/*
 * A single shared logger that forwards messages to a Gradle project's logger once init has run;
 * until then every call does nothing, since the logger is null. The enable flag gates every
 * message, and the abort flag decides what fatal does.
 */
package com.lorrovia.plugin.core

import org.gradle.api.Project
import org.gradle.api.logging.Logger

object Log {

    private var enable = true

    private var abort = false

    internal var logger: Logger? = null

    fun init(project: Project) {
        logger = project.logger
    }

    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    fun setAbort(abort: Boolean) {
        this.abort = abort
    }

    fun i(info: String?) {
        isTrue(enable) {
            logger?.info(info)
        }
    }

    fun e(error: String?) {
        isTrue(enable) {
            logger?.error(error)
        }
    }

    fun w(warn: String?) {
        isTrue(enable) {
            logger?.warn(warn)
        }
    }

    /**
     * With abort on, a RuntimeException is rethrown as is and any other throwable is wrapped. With
     * abort off, only its message is logged, and only if logging is enabled.
     */
    fun fatal(t: Throwable) {
        if (abort) {
            if (t is RuntimeException) {
                throw t
            }
            throw RuntimeException(t)
        } else {
            e(t.localizedMessage)
        }
    }

    fun fatal(s: String) {
        fatal(RuntimeException(s))
    }
}

fun isTrue(value: Boolean, block: () -> Unit) {
    if (value) block()
}
