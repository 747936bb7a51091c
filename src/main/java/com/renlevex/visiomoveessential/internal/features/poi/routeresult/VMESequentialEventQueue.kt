/*
 * Runs queued runnables one at a time, in queue order, on the Android main thread, and drains a
 * synchronized list on one background thread to do so. For each event, the background thread posts
 * a worker to the main looper and then blocks on a latch until the worker has run the event, so
 * the next event cannot start early. The thread ends when the list is empty, and queueEvent starts
 * a new one if none is alive.
 */
package com.renlevex.visiomoveessential.internal.features.poi.routeresult

import android.os.Handler
import android.os.Looper

import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CountDownLatch

/*
The jobs of this class
1. Dequeue each posted runnable sequentially on a background thread.
2. Post sequential result call of the runnable to the main thread by creating & firing worker runnables.
 */
internal class VMESequentialEventQueue {
    private var queueRunnable = QueueRunnable()
    private var queueThread: Thread? = null

    /**
     * Uses the outer instance's lock, as eventsRemainingOrFinish does, so an event added while the
     * thread is finishing is either drained by that thread or finds queueThread cleared and starts
     * a new thread.
     */
    @Synchronized
    private fun createAndStartWorkingThreadIfNecessary() {
        queueThread?.let {
            if (it.isAlive) {
                return
            }
        }
        queueThread = Thread(queueRunnable)
        queueThread!!.start()
    }

    fun queueEvent(runnable: Runnable) {
        queueRunnable.enqueueEvent(runnable)
        createAndStartWorkingThreadIfNecessary()
    }

    internal inner class QueueRunnable : Runnable {
        private var events = Collections.synchronizedList(ArrayList<Runnable>())

        private fun dequeueAndRunEvent() {
            val runnable = dequeueEvent()
            runnable?.let {
                runEvent(it)
            }
        }

        private fun dequeueAndRunEvents() {
            while (eventsRemainingOrFinish()) {
                dequeueAndRunEvent()
            }
        }

        private fun eventsRemainingOrFinish(): Boolean = synchronized(this@VMESequentialEventQueue) {
            if (eventsRemaining()) {
                true
            } else {
                queueThread = null
                false
            }
        }

        private fun dequeueEvent(): Runnable? {
            var result: Runnable? = null

            if (events.isNotEmpty()) {
                try {
                    result = events.removeAt(0)
                } catch (_: Exception) {
                }
            }

            return result
        }

        private fun eventsRemaining(): Boolean {
            return events.isNotEmpty()
        }

        private fun runEvent(runnable: Runnable) {
            val doneSignal = CountDownLatch(1)
            val handler = Handler(Looper.getMainLooper())
            handler.post { WorkerRunnable(runnable, doneSignal).run() } // Creating and firing a worker runnable
            try {
                // This blocks the background thread, not the main thread, until the worker counts
                // down.
                doneSignal.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        fun enqueueEvent(runnable: Runnable) {
            events.add(runnable)
        }

        override fun run() {
            dequeueAndRunEvents()
        }
    }

    internal inner class WorkerRunnable(private val event: Runnable, private val doneSignal: CountDownLatch) : Runnable {
        override fun run() {
            event.run()
            // The count drops only after the event returns, and that releases the waiting
            // background thread.
            doneSignal.countDown()
        }
    }
}
