/*
 * Base class giving each extension four mutable boolean switches; use and logging default on,
 * abort and single-run off.
 */
package com.lorrovia.plugin.core

abstract class AbstractExtension {

    var enableUse: Boolean = true

    var enableLog: Boolean = true

    var abortError: Boolean = false

    var runSingle: Boolean = false

    override fun toString(): String {
        return "AbstractExtension(enableUse=$enableUse, enableLog=$enableLog, runSingle=$runSingle)"
    }
}
