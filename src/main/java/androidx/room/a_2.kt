/*
 * Builds a Flow that reruns a Callable whenever the observer's c callback fires for the given
 * tables. A launched coroutine drains a conflated signal channel, runs the query on the chosen
 * dispatcher and passes each result through a second channel that emitAll forwards to the
 * collector.
 */
package androidx.room

import database.Database
import database.DatabaseDispatchers
import java.util.concurrent.Callable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

abstract class a_2 {
    companion object a_3 {
        @JvmStatic
        fun <R : Any?> a(
            db: Database,
            inTransaction: Boolean,
            tableNames: Array<String>,
            callable: Callable<R>
        ): Flow<R> = flow {
            coroutineScope {
                // Conflated, so three signals arriving while one query runs trigger only one
                // rerun, not three.
                val invalidationChannel = Channel<Unit>(Channel.CONFLATED)
                val observer = object : d_2.c_2(tableNames) {
                    override fun c(set: Set<String>) {
                        invalidationChannel.trySend(Unit)
                    }
                }
                // Queue the first query so a value is emitted right away.
                invalidationChannel.trySend(Unit)
                // Collected inside a transaction, the query runs on that transaction's dispatcher.
                val transactionElement = coroutineContext[f_2.m]
                // A dispatcher from an enclosing transaction wins over the inTransaction flag.
                val dispatcher = transactionElement?.transactionDispatcher ?:
                    if (inTransaction) {
                        DatabaseDispatchers.transactionDispatcher(db)
                    } else {
                        DatabaseDispatchers.queryDispatcher(db)
                    }
                // Unbuffered, so send suspends until the collector takes each value.
                val resultChannel = Channel<R>()
                launch(dispatcher) {
                    db.invalidationTracker.c(observer)
                    try {
                        for (item in invalidationChannel) {
                            val value = callable.call()
                            resultChannel.send(value)
                        }
                    } finally {
                        // Sits in finally, so it also runs when collection is cancelled or the
                        // query throws.
                        db.invalidationTracker.n(observer)
                    }
                }
                emitAll(resultChannel)
            }
        }
    }
}
