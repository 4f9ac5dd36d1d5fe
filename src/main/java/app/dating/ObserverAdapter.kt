/*
 * Lets an ActionLambda (kind 0) or a FragmentResultCallback (any other kind) serve as a LiveData
 * Observer, forwarding each emitted value, including null, to the wrapped function.
 */
package app.dating

import androidx.lifecycle.Observer
import app.work.ActionLambda
import kotlin.jvm.internal.FunctionAdapter

class ObserverAdapter : Observer<Any?>, FunctionAdapter {
  val kind: Int

  val wrapped: Function<*>

  constructor(wrapped: Function<*>, kind: Int) {
    this.kind = kind
    this.wrapped = wrapped
  }

  override fun onChanged(value: Any?) {
    when (kind) {
      0 -> (wrapped as ActionLambda).invoke(value)
      else -> (wrapped as FragmentResultCallback).invoke(value)
    }
  }

  /**
   * Equality and hashing go by the wrapped function, so two adapters around the same function
   * compare equal and hash alike.
   */
  override fun equals(other: Any?): Boolean {
    return other is Observer<*> && other is FunctionAdapter &&
        when (kind) {
          0 -> (wrapped as ActionLambda).equals((other as? FunctionAdapter)?.getFunctionDelegate())
          else -> (wrapped as FragmentResultCallback).equals((other as? FunctionAdapter)?.getFunctionDelegate())
        }
  }

  override fun hashCode(): Int {
    return when (kind) {
      0 -> (wrapped as ActionLambda).hashCode()
      else -> (wrapped as FragmentResultCallback).hashCode()
    }
  }

  override fun getFunctionDelegate(): Function<*> {
    return when (kind) {
      0 -> (wrapped as ActionLambda)
      else -> (wrapped as FragmentResultCallback)
    }
  }
}
