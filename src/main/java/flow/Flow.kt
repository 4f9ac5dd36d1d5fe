package flow

/** kotlinx.coroutines flows under the names the callers use. */
typealias Flow<T> = kotlinx.coroutines.flow.Flow<T>
typealias FlowCollector<T> = kotlinx.coroutines.flow.FlowCollector<T>
typealias SourceFlow = kotlinx.coroutines.flow.Flow<Any?>
