/*
 * Tests how SuspendInvoker handles a block that does not suspend: it returns the block's value
 * directly, and failures are rethrown. When the block suspends, it returns COROUTINE_SUSPENDED and
 * later hands the Result, success or failure, to that call's completion. Each completion appends
 * what it receives, with an optional prefix, to got. Each suspended continuation is captured in
 * waiting so the test can resume it.
 */
package app.coroutine

import kotlin.coroutines.*
import kotlin.coroutines.intrinsics.*
import kotlin.test.*

class SuspendInvokerTest {
    private val got = mutableListOf<String>()
    private val waiting = mutableListOf<Continuation<Any?>>()
    private val suspending = SuspendInvoker({ suspendCoroutine { waiting += it } }, null)

    private fun completion(name: String = "") = Continuation<Any?>(EmptyCoroutineContext) { got += "$name$it" }

    @Test fun returnsAtOnce() {
        assertEquals(7, SuspendInvoker({ 7 }, null)(completion()))
        // A value returned at once never reaches the completion.
        assertTrue(got.isEmpty())
    }

    @Test fun suspendsThenCompletes() {
        assertSame(COROUTINE_SUSPENDED, suspending(completion()))
        waiting[0].resume(7)
        assertEquals(listOf("Success(7)"), got)
    }

    @Test fun failures() {
        assertFailsWith<Error> { SuspendInvoker({ throw Error() }, null)(completion()) }
        suspending(completion())
        waiting[0].resumeWithException(Error())
        assertEquals(listOf("Failure(java.lang.Error)"), got)
    }

    @Test fun eachStartHasItsOwnCompletion() {
        suspending(completion("a"))
        suspending(completion("b"))
        waiting.forEach { it.resume(0) }
        assertEquals(listOf("aSuccess(0)", "bSuccess(0)"), got)
    }

    @Test fun unknownStateFails() {
        // Setting label to 2 before resuming puts the invoker in a state it rejects, and the error
        // reaches the completion instead of being thrown.
        SuspendInvoker({ 7 }, completion()).apply { label = 2 }.resumeWith(Result.success(Unit))
        assertEquals("Failure(java.lang.IllegalStateException: call to 'resume' before 'invoke' with coroutine)", got[0])
    }
}
