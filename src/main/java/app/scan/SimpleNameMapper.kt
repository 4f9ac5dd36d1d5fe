/*
 * Maps an ExploreItem to the simple name of its runtime class; instance is a shared mapper of
 * arity 1.
 */
package app.scan

import common.ExploreItem
import kotlin.jvm.internal.Lambda

class SimpleNameMapper(arity: Int) : Lambda<String>(arity), Function1<ExploreItem, String> {
    override fun invoke(it: ExploreItem): String = it.javaClass.simpleName

    companion object {
        @JvmField
        val instance: SimpleNameMapper = SimpleNameMapper(1)
    }
}
