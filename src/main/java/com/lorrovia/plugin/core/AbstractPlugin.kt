/*
 * Base for Android Gradle transforms: apply registers the extension and this transform, then
 * transform copies every directory and jar input of the full project to its output location,
 * passing each .class file to the subclass's transformDir or transformJar hook. The extension,
 * read only in transform, sets logging, abort, parallelism and whether the hooks run at all.
 */
package com.lorrovia.plugin.core

import com.android.build.api.transform.*
import com.android.build.gradle.AppExtension
import com.android.build.gradle.internal.pipeline.TransformManager.*
import com.lorrovia.plugin.core.ext.eachFileRecurse
import org.gradle.api.*
import java.io.File
import java.util.jar.*

abstract class AbstractPlugin<E : AbstractExtension> : Transform(), Plugin<Project> {

    private lateinit var extension: E

    abstract fun getExtensionName(): String

    abstract fun getExtensionClass(): Class<E>

    abstract fun transformDir(classBytes: ByteArray, inputFile: File, outputFile: File): ByteArray

    abstract fun transformJar(classBytes: ByteArray, entry: JarEntry, inputFile: File, outputFile: File): ByteArray

    override fun apply(project: Project) {
        Log.init(project)
        extension = project.extensions.create(getExtensionName(), getExtensionClass())
        project.extensions.getByType(AppExtension::class.java).registerTransform(this)
    }

    override fun getName() = getExtensionName()

    override fun getInputTypes() = CONTENT_CLASS

    override fun getScopes() = SCOPE_FULL_PROJECT

    override fun isIncremental() = false

    override fun transform(invocation: TransformInvocation) {
        Log.setEnable(extension.enableLog)
        Log.setAbort(extension.abortError)
        val inputs = invocation.inputs.flatMap { it.directoryInputs + it.jarInputs }
        (if (extension.runSingle) inputs.stream() else inputs.parallelStream()).forEach { input ->
            val jar = input is JarInput
            val output = invocation.outputProvider.getContentLocation(input.name, input.contentTypes, input.scopes, if (jar) Format.JAR else Format.DIRECTORY)
            if (jar) transformJar(input.file, output) else transformDir(input.file, output)
        }
    }

    // Mirrors the tree: inputDir/a/B.class is written to outputDir/a/B.class once its parent
    // folders exist.
    private fun transformDir(inputDir: File, outputDir: File) = eachFileRecurse(inputDir) { inputFile ->
        val outputFile = File(outputDir, inputFile.relativeTo(inputDir).path)
        outputFile.parentFile.mkdirs()
        val bytes = inputFile.readBytes()
        outputFile.writeBytes(transformClass(bytes, inputFile.name) { transformDir(bytes, inputFile, outputFile) })
    }

    private fun transformJar(inputFile: File, outputFile: File) = JarFile(inputFile).use { jar ->
        JarOutputStream(outputFile.apply { parentFile.mkdirs() }.outputStream()).use { out ->
            for (entry in jar.entries()) {
                val bytes = jar.getInputStream(entry).readBytes()
                // Every entry, class or not, is copied in input order, and only its name is
                // carried into the new entry.
                out.putNextEntry(JarEntry(entry.name))
                out.write(transformClass(bytes, entry.name) { transformJar(bytes, entry, inputFile, outputFile) })
            }
        }
    }

    // Non-class files, and every file when enableUse is false, pass through unchanged, so
    // META-INF/MANIFEST.MF is copied as is; a throwing hook is reported to Log.fatal, and the
    // original bytes are written if that call returns.
    private fun transformClass(bytes: ByteArray, name: String, transform: () -> ByteArray) =
        if (!extension.enableUse || !name.endsWith(".class")) bytes else runCatching(transform).getOrElse { Log.fatal(it); bytes }
}
