/*
 * Runs one block that returns at once and one that suspends, then resumes the suspended one from
 * another thread.
 */
package app.coroutine

import kotlin.concurrent.thread
import kotlin.coroutines.*

fun main() {
    val completion = Continuation<Any?>(EmptyCoroutineContext) { println("completion: $it") }
    println("invoke: " + SuspendInvoker({ "now" }, null)(completion))
    lateinit var waiting: Continuation<String>
    println("invoke: " + SuspendInvoker({ suspendCoroutine { waiting = it } }, null)(completion))
    // Joining keeps main alive until the completion prints.
    thread { waiting.resume("later") }.join()
}
