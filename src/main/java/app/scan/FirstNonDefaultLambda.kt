/*
 * Emits the first key in the array that differs from KeyConstants.DEFAULT, or DEFAULT when every
 * entry equals it.
 */
package app.scan

import kotlinx.coroutines.flow.FlowCollector

class FirstNonDefaultLambda :
    suspend (FlowCollector<Key?>, Array<Key?>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Key?>, keys: Array<Key?>) {
        collector.emit(keys.firstOrNull { it != KeyConstants.DEFAULT } ?: KeyConstants.DEFAULT)
    }
}
