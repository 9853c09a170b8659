/*
 * Keeps an accelerator status in a guarded state machine. start and markSuccess move the state
 * forward directly. stop and terminateWithError first enter STOPPING or ERROR_STOPPING, then pass
 * a completion callback to the injected cleanup action, and the state settles to NORMAL or FAILURE
 * only when that callback runs or the action throws. Every change goes through transitionTo under
 * one lock, which checks the transition table and notifies onStateChanged, while the atomic
 * reference lets getState read without taking the lock.
 */
package com.quavivia.sdk.speed

import com.quavivia.base.AcceleratorStatus
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class AcceleratorStatusLifecycleManager(
    private val onStateChanged: (AcceleratorStatus) -> Unit,
    private val onCleanupAction: ((() -> Unit) -> Unit),
    private val logger: SpeedLogger = DefaultAccLogger(),
) {
    private val logTag = "AcceleratorStatusLifecycleManager"
    private val lock = Any()
    private val currentState = AtomicReference(AcceleratorStatus.NORMAL)

    fun getState(): AcceleratorStatus = currentState.get()

    /**
     * Serves as the cleanup completion: it advances only if the state is still the one the cleanup
     * started from, and otherwise it logs and leaves the state alone.
     */
    private fun transitionIfCurrent(expected: AcceleratorStatus, target: AcceleratorStatus) {
        synchronized(lock) {
            val current = currentState.get()
            if (current != expected) {
                logger.w(logTag, "Cleanup completion ignored, current=$current expected=$expected")
                return
            }
            transitionTo(target)
        }
    }

    private fun completeCleanupOnce(
        completionGuard: AtomicBoolean,
        onComplete: () -> Unit,
    ) {
        // The per-cleanup flag lets completion run at most once, whether the action calls the
        // callback twice or calls it and then throws.
        if (!completionGuard.compareAndSet(false, true)) {
            logger.w(logTag, "Cleanup completion ignored, already completed")
            return
        }
        try {
            onComplete()
        } catch (e: Exception) {
            logger.e(logTag, "Cleanup completion callback failed: ${e.message}")
        }
    }

    private fun runCleanupAction(onComplete: () -> Unit) {
        val completionGuard = AtomicBoolean(false)
        try {
            onCleanupAction {
                completeCleanupOnce(completionGuard, onComplete)
            }
        } catch (e: Exception) {
            logger.e(logTag, "Cleanup action failed: ${e.message}")
            // When the action throws, completion is forced here so that the state does not stay in
            // STOPPING or ERROR_STOPPING waiting for a callback that may never come.
            completeCleanupOnce(completionGuard, onComplete)
        }
    }

    private fun transitionTo(target: AcceleratorStatus): Boolean {
        // The monitor is reentrant, so stop and terminateWithError can call this while already
        // holding the lock. onStateChanged also runs under the lock, so listeners receive changes
        // in the order they happen.
        synchronized(lock) {
            val current = currentState.get()
            if (current == target) {
                logger.w(logTag, "State ignored, already in $current")
                return false
            }
            if (!isValidTransition(current, target)) {
                logger.e(logTag, "Invalid transition: $current -> $target")
                return false
            }
            currentState.set(target)
            logger.i(logTag, "State transition: $current -> $target")
            try {
                onStateChanged(target)
            } catch (e: Exception) {
                logger.e(logTag, "onStateChanged callback failed: ${e.message}")
            }
            return true
        }
    }

    private fun isValidTransition(from: AcceleratorStatus, to: AcceleratorStatus): Boolean {
        // Example: SUCCESS -> STARTING is rejected and logged, while FAILURE -> STARTING is
        // allowed, so a failed run can be retried without first returning to NORMAL.
        return when (from) {
            AcceleratorStatus.NORMAL -> to == AcceleratorStatus.STARTING
            AcceleratorStatus.STARTING -> to == AcceleratorStatus.SUCCESS || to == AcceleratorStatus.ERROR_STOPPING || to == AcceleratorStatus.STOPPING || to == AcceleratorStatus.FAILURE
            AcceleratorStatus.SUCCESS -> to == AcceleratorStatus.STOPPING || to == AcceleratorStatus.ERROR_STOPPING
            AcceleratorStatus.STOPPING -> to == AcceleratorStatus.NORMAL
            AcceleratorStatus.ERROR_STOPPING -> to == AcceleratorStatus.FAILURE
            AcceleratorStatus.FAILURE -> to == AcceleratorStatus.NORMAL || to == AcceleratorStatus.STARTING
            else -> false
        }
    }

    fun isTerminal(status: AcceleratorStatus = getState()): Boolean {
        // NORMAL counts as terminal too, so a stop or terminateWithError before start, or after a
        // finished stop, is ignored.
        return status == AcceleratorStatus.STOPPING ||
            status == AcceleratorStatus.ERROR_STOPPING ||
            status == AcceleratorStatus.FAILURE ||
            status == AcceleratorStatus.NORMAL
    }

    fun start(): Boolean = transitionTo(AcceleratorStatus.STARTING)

    fun markSuccess(): Boolean = transitionTo(AcceleratorStatus.SUCCESS)

    fun terminateWithError(errorCode: Int, errorMsg: String?) {
        val shouldCleanup = synchronized(lock) {
            val current = currentState.get()
            if (isTerminal(current)) {
                logger.w(logTag, "terminateWithError ignored, already in $current")
                return@synchronized false
            }
            logger.e(logTag, "terminateWithError code=$errorCode, msg=$errorMsg")
            transitionTo(AcceleratorStatus.ERROR_STOPPING)
        }
        // Cleanup runs only if the move to ERROR_STOPPING actually happened, which is from
        // STARTING or SUCCESS. It is started after the lock is released, so onCleanupAction is
        // called without holding it. errorCode and errorMsg are only logged.
        if (!shouldCleanup) return
        runCleanupAction {
            transitionIfCurrent(AcceleratorStatus.ERROR_STOPPING, AcceleratorStatus.FAILURE)
        }
    }

    fun stop() {
        val shouldCleanup = synchronized(lock) {
            val current = currentState.get()
            if (isTerminal(current)) {
                logger.w(logTag, "stopNormal ignored, already in $current")
                return@synchronized false
            }
            transitionTo(AcceleratorStatus.STOPPING)
        }
        if (!shouldCleanup) return
        // Mirrors terminateWithError: from STARTING or SUCCESS the state goes to STOPPING and
        // reaches NORMAL only once cleanup completes.
        runCleanupAction {
            transitionIfCurrent(AcceleratorStatus.STOPPING, AcceleratorStatus.NORMAL)
        }
    }
}
