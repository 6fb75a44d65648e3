/*
 * Walks a directory tree depth-first, calling the block on each regular file and, when onlyFile is
 * false, on each directory before its contents.
 */
package com.lorrovia.plugin.core.ext

import java.io.File
import java.io.FileNotFoundException

fun eachFileRecurse(self: File, onlyFile: Boolean = true, block: (file: File) -> Unit) {
    checkDir(self)
    // A null listing, as for an unreadable directory, is skipped without error; each recursive
    // call rechecks its subdirectory through checkDir.
    self.listFiles()?.forEach {
        when {
            it.isDirectory -> {
                if (!onlyFile) {
                    block(it)
                }
                eachFileRecurse(it, onlyFile, block)
            }
            it.isFile -> block(it)
        }
    }
}

fun checkDir(self: File) {
    if (!self.exists()) throw FileNotFoundException(self.absolutePath)
    require(self.isDirectory) { "The provided File object is not a directory: ${self.absolutePath}" }
}
