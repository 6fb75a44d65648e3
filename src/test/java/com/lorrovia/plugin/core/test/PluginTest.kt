/*
 * Checks that AbstractPlugin writes each input unchanged when hooks keep bytes or fail without
 * aborting: each case writes a small build script, runs runTransform on the test classes and the
 * kotlin.test location, and compares contents.
 */
package com.lorrovia.plugin.core.test

import com.lorrovia.plugin.core.AbstractPlugin
import java.io.*
import java.util.jar.*
import kotlin.test.*

class FailPlugin : AbstractPlugin<PrintExtension>() {
    override fun getExtensionName() = "FailPlugin"
    override fun getExtensionClass() = PrintExtension::class.java
    // Throws for any class file in a directory input, while classes in jars pass through.
    override fun transformDir(classBytes: ByteArray, inputFile: File, outputFile: File): ByteArray = throw IOException()
    override fun transformJar(classBytes: ByteArray, entry: JarEntry, inputFile: File, outputFile: File) = classBytes
}

class PluginTest {
    /**
     * Bytes become lists so that assertEquals compares content, since ByteArray equality is
     * identity.
     */
    private fun contents(file: File) = if (file.isDirectory) file.walk().filter { it.isFile }.associate { it.relativeTo(file).path to it.readBytes().toList() }
    else JarFile(file).use { jar -> jar.entries().toList().associate { it.name to jar.getInputStream(it).readBytes().toList() } }

    private fun assertKept(plugin: String, switches: String = "") {
        val script = File.createTempFile("build", ".gradle")
        script.writeText("apply plugin: 'com.android.application'\napply plugin: ${javaClass.packageName}.$plugin\n$plugin { $switches }")
        val inputs = listOf(javaClass, Test::class.java).map { File(it.protectionDomain.codeSource.location.toURI()) }
        runTransform(script, inputs).forEach { (input, output) -> assertEquals(contents(input), contents(output)) }
    }

    @Test
    fun printPluginWritesEachInputUnchanged() = assertKept("PrintPlugin")

    @Test
    fun failingTransformGoesToFatal() {
        // With abortError and runSingle the failure must surface as a RuntimeException; without
        // abortError the original bytes must be kept, and enableUse = false skips the throwing
        // hook entirely.
        assertFailsWith<RuntimeException> { assertKept("FailPlugin", "abortError = true; runSingle = true") }
        assertKept("FailPlugin")
        assertKept("FailPlugin", "abortError = true; enableUse = false")
    }
}
