/*
 * Open extension that adds nothing to the base switches; PrintPlugin uses it.
 */
package com.lorrovia.plugin.core.test

import com.lorrovia.plugin.core.AbstractExtension

open class PrintExtension : AbstractExtension()
