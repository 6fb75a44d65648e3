/*
 * Pass-through plugin that logs each class it is handed, from either a directory or a jar entry,
 * and returns the bytes unchanged. It is configured through PrintExtension, under a name equal to
 * its own simple class name.
 */
package com.lorrovia.plugin.core.test

import com.lorrovia.plugin.core.AbstractPlugin
import com.lorrovia.plugin.core.Log
import java.io.File
import java.util.jar.JarEntry

class PrintPlugin : AbstractPlugin<PrintExtension>() {

    override fun getExtensionName(): String {
        return this.javaClass.simpleName
    }

    override fun getExtensionClass(): Class<PrintExtension> {
        return PrintExtension::class.java
    }

    override fun transformDir(classBytes: ByteArray, inputFile: File, outputFile: File): ByteArray {
        // Logged at error level, which Gradle shows by default unlike info, though Log's enable
        // flag still gates it.
        Log.e(
            "PrintPlugin >>> transformDir >>>> \n inputFile = ${inputFile.absolutePath}\n outputFile = ${outputFile.absolutePath}"
        )
        return classBytes
    }

    override fun transformJar(classBytes: ByteArray, entry: JarEntry, inputFile: File, outputFile: File): ByteArray {
        Log.e(
            "PrintPlugin >>> transformJar >>>> \n entry = ${entry.name}\n inputFile = ${inputFile.absolutePath}\n outputFile = ${outputFile.absolutePath}"
        )
        return classBytes
    }
}
