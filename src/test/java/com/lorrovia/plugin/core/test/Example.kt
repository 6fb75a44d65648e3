/*
 * Test harness that applies a Gradle script to a throwaway project, stages the given class
 * directories and jars as transform inputs, runs the single registered transform into an output
 * folder and maps each input to its output.
 */
package com.lorrovia.plugin.core.test

import com.android.build.api.transform.*
import com.android.build.gradle.AppExtension
import com.android.build.gradle.internal.pipeline.*
import com.android.build.gradle.internal.pipeline.TransformManager.*
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import java.lang.reflect.Proxy

fun runTransform(script: File, inputs: List<File>): Map<File, File> {
    val project = ProjectBuilder.builder().build()
    project.apply(mapOf("from" to script.absoluteFile))
    class Folder(name: String) : IntermediateFolderUtils(File(project.buildDir, name), CONTENT_CLASS, SCOPE_FULL_PROJECT, false),
        TransformOutputProvider {
        override fun deleteAll() = rootFolder.deleteRecursively().let { }

        // Directories map to DIRECTORY format and any other file to JAR, so staging and lookup of
        // the same input file pick the same kind of location.
        fun location(file: File) = getContentLocation(file.name, CONTENT_CLASS, SCOPE_FULL_PROJECT, if (file.isDirectory) Format.DIRECTORY else Format.JAR)
    }
    val (inputFolder, outputFolder) = listOf("in", "out").map(::Folder)
    inputs.forEach { it.copyRecursively(inputFolder.location(it)) }
    // Every Context method on this proxy returns null.
    val context = Proxy.newProxyInstance(Context::class.java.classLoader, arrayOf(Context::class.java)) { _, _, _ -> null } as Context
    val invocation = TransformInvocationBuilder(context).addInputs(listOf(inputFolder.computeNonIncrementalInputFromFolder()))
    project.extensions.getByType(AppExtension::class.java).transforms.single().transform(invocation.addOutputProvider(outputFolder).build())
    // Output locations are looked up from the original input files, not from what the transform
    // reports.
    return inputs.associateWith(outputFolder::location)
}

fun main(args: Array<String>) {
    runTransform(File(args[0]), args.drop(1).map(::File)).entries.forEach(::println)
    System.exit(0)
}
