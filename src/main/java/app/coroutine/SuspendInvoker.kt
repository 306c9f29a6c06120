/*
 * Runs a suspend block as a plain function of a continuation: invoke builds a fresh instance bound
 * to the caller's completion and starts it at label 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class SuspendInvoker(
    @JvmField
    val block: suspend () -> Any?,
    completion: Continuation<Any?>?,
) : SuspendLambda(1, completion), (Continuation<Any?>) -> Any? {
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                // Set before the call so that, if the block suspends, the later resume takes the
                // label 1 branch.
                label = 1
                // Runs the wrapped block with this lambda as its continuation
                @Suppress("UNCHECKED_CAST")
                val value = (block as (Continuation<Any?>) -> Any?)(this)
                return value
            }

            // Resumption after the block suspended; a failed result is rethrown here.
            1 -> return result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    /**
     * A new instance per call keeps each invocation's label state separate.
     */
    override fun invoke(completion: Continuation<Any?>): Any? =
        SuspendInvoker(block, completion).invokeSuspend(Result.success(Unit))
}
