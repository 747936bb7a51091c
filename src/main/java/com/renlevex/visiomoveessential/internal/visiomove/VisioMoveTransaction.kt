/*
 * Queues entities for one kind of operation while a batch is open: begin raises a nesting depth,
 * autoCommit queues entities while that depth is above zero, and the commit that brings it back to
 * zero hands the queue to an executor once. Each method holds the shared lock for its whole body.
 */
package com.renlevex.visiomoveessential.internal.visiomove

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class VisioMoveTransaction<T>(
    private val transactionType: TransactionType,
    private val locker: ReentrantLock = ReentrantLock()
) {
    enum class TransactionType {
        Create,
        UpdateView,
        Update,
        Delete
    }

    /**
     * Begin depth; at zero, autoCommit runs each entity at once.
     */
    private var autoCommit: Int = 0
    private val accumulator = mutableListOf<T>()

    fun autoCommit(entity: T, block: (T) -> List<Boolean>): List<Boolean> {
        var result = listOf(true)
        locker.withLock {
            if (autoCommit == 0) {
                result = block(entity)
            } else {
                accumulator.add(entity)
            }
        }
        return result
    }

    fun begin() {
        locker.withLock {
            if (autoCommit > 0) {
                print("Warning double begin $transactionType Transaction")
            } else {
                accumulator.clear()
            }
            autoCommit++
        }
    }

    /**
     * Returns an empty list unless this call ends the batch and entities were queued.
     */
    fun commit(executor: (values: List<T>) -> List<Boolean>): List<Boolean> {
        var result = listOf<Boolean>()

        locker.withLock {
            if (autoCommit > 1) {
                print("Warning double commit $transactionType AutoCommit")
            }
            autoCommit--
            if (autoCommit == 0) {
                if (accumulator.isNotEmpty()) {
                    result = executor(accumulator)
                }
                accumulator.clear()
            }
        }

        return result
    }
}
