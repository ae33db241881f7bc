/*
 * Keeps a tree's expanded and selected nodes across model resets. It records a target state,
 * resets the model, then looks up each recorded key in the background and expands or selects the
 * paths it finds. One atomic target acts as a guard: restore requests are dropped while a target
 * is in progress, explicit selections replace the current target, and each target is cleared by
 * identity when its promise settles or its reset fails. Work moves from a UI-thread task to the
 * background invoker, then to the key searches, then to expand followed by select, and finally to
 * the returned promise.
 */
package stardust.ui.tocTree

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.AppUIExecutor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.treeStructure.SimpleTree
import com.intellij.util.concurrency.Invoker
import com.intellij.util.ui.tree.TreeUtil
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import stardust.ui.tocTree.TocTreeState.RestoreResult.NOT_FOUND
import stardust.ui.tocTree.TocTreeState.RestoreResult.RESTORED

private val LOG by lazy {
  Logger.getInstance(TreeSelectionRestore::class.java)
}

class TreeSelectionRestore(private val tree: SimpleTree,
                           private val disposable: Disposable,
                           private val background: Invoker,
                           private val searchForKey: (TocElementKeyMatcher) -> Promise<PathOfModelObjects>?,
                           private val resetModel: () -> CompletableFuture<*>) {

  /**
   * Holds at most one state being enforced; null means idle. States are compared by reference, so
   * two equal-looking states still count as different targets.
   */
  private class TargetState {

    private val myTarget = AtomicReference<TocTreeState?>(null)

    override fun toString(): String {
      return "TargetState: ${myTarget.get()}"
    }

    fun isInProgress() = myTarget.get() != null;

    fun isTarget(state: TocTreeState) = myTarget.get() === state;

    fun setTarget(newTargetState: TocTreeState) {
      if (LOG.isTraceEnabled)
        LOG.trace("TargetState: unconditionally setTarget: " + newTargetState);
      myTarget.set(newTargetState);
    }

    /**
     * @return if success
     */
    fun setTargetIfNotInProgress(newTargetState: TocTreeState): Boolean {
      // Succeeds only when no target is set, so a restore cannot displace one already in progress.
      val success = myTarget.compareAndSet(null, newTargetState);
      if (LOG.isTraceEnabled)
        LOG.trace("TargetState: attempt to set weak target: " + newTargetState + ": success = " + success)
      return success;
    }

    fun doneForState(actualState: TocTreeState): Boolean {
      // Clears the target only if it is still this exact state; a newer target set meanwhile is
      // left in place.
      val cleared = myTarget.compareAndSet(actualState, null);
      if (LOG.isTraceEnabled) LOG.trace("TargetState: onStateReached: " + actualState + ", was actual target = " + cleared + ", current target " + myTarget.get());
      return cleared;
    }
  }

  private val myTargetState = TargetState();

  /**
   * Enforces a single-element selection on the current model without resetting it first.
   */
  fun promiseFindAndSelect(matcher: TocElementKeyMatcher): Promise<TocTreeState.RestoreResult> {
    val state = TocTreeState.selectOneElementWith(tree, matcher);
    return promiseEnforceState(state);
  }

  /**
   * 1) set target state
   * 2) start clearing model
   * 3) wait for model update
   * 4) promise find and select elements by keys
   */
  fun resetStructureAndRestoreState() {
    // Cheap early exit; the compare-and-set below repeats the check atomically, since another
    // caller may set a target in between.
    if (myTargetState.isInProgress()) {
      if (LOG.isDebugEnabled) LOG.debug("resetStructureAndRestoreState ignored while updating to: " + myTargetState);
      return;
    }

    val newState = TocTreeState.currentStateOf(tree);

    if (LOG.isDebugEnabled) LOG.debug("resetStructureAndRestoreState decided to restore state : " + newState + " ");

    if (myTargetState.setTargetIfNotInProgress(newState)) {
      /** otherwise another target state is already being enforced */
      resetStructureAndEnforceState(newState);
    }

  }

  fun resetStructureAndSelectElement(key: TocElementKey) {
    val newState = TocTreeState.selectOneElementWith(tree, key.createByTopicOrExactMatcher());
    // Overrides any target in progress, so an older reset's callback fails its isTarget check and
    // skips enforcing.
    myTargetState.setTarget(newState);
    resetStructureAndEnforceState(newState);
  }

  private fun resetStructureAndEnforceState(state: TocTreeState) {
    // The handler runs whether the reset succeeds or fails; on failure the target is cleared so
    // later restores are not blocked forever.
    resetModel().handle({ done , t ->
      if (t != null) {
        if (LOG.isDebugEnabled) LOG.debug(" ! resetModel has failed for " + state + ", rollback");
        myTargetState.doneForState(state);
      }
      else if (myTargetState.isTarget(state)) {
        promiseEnforceState(state);
      }
      else {
        if (LOG.isDebugEnabled) LOG.debug(" ! target changed during resetModel, skip enforcing " + state);
      }
    })
  }

  private fun promiseEnforceState(state: TocTreeState): Promise<TocTreeState.RestoreResult> {

    if (LOG.isDebugEnabled) LOG.debug("promiseEnforceState : " + state);
    // Nothing to expand or select counts as restored, and the target is released right away.
    if (state.isEmpty) {
      if (LOG.isDebugEnabled) LOG.debug("\t " + state + " is empty, noop")
      // selected nothing, enforce nothing
      myTargetState.doneForState(state);
      return Promises.resolvedPromise(RESTORED);
    }

    // Sets the target here as well, because promiseFindAndSelect arrives without one.
    myTargetState.setTarget(state); // shortly set target state

    val result = AsyncPromise<TocTreeState.RestoreResult>()


    // Runs on result or rejection and releases the target only if it is still this state.
    result.onProcessed {
      if (LOG.isDebugEnabled) LOG.debug("onProcessed for state " + state + ": result: " + it);
      // by default release target, actual target will be checked in reset* methods
      val cleanup = myTargetState.doneForState(state);
      if (LOG.isDebugEnabled) LOG.debug("\t cleanup after onProcessed: " + cleanup);
    }

    // The UI task is dropped once the disposable is disposed.
    val onUi = AppUIExecutor.onUiThread().expireWith(disposable);
    onUi.submit {
      background.invokeLater {
        // Keys whose search returns null are skipped; each found path is tagged with the operation
        // it needs.
        val list = state.expandedKeys.mapNotNull { key ->
          searchForKey(key)?.then { Pair(it, OpKind.EXPAND) }
        } + state.selectedKeys.mapNotNull {
          searchForKey(it)?.then { Pair(it, OpKind.SELECT) }
        }
        // Searches that fail are left out of the results instead of failing the whole batch.
        val searches = Promises.collectResults(list, true)
        searches.onProcessed { ops ->
          if (ops != null && ops.isNotEmpty()) {
            val expands = ops.filter { it.second == OpKind.EXPAND }.map { it.first }
            val selects = ops.filter { it.second == OpKind.SELECT }.map { it.first }

            if (LOG.isDebugEnabled) LOG.debug("\t new paths found for "+ state +", selects : " + selects + ", \n\t expands: " + expands);
            // Expansion finishes before selection starts, so selected nodes sit under
            // already-expanded parents.
            val newExpandPromise = (if (expands.isEmpty()) Promises.resolvedPromise(listOf()) else TreeUtil.promiseExpand(tree, expands.stream().map {
              it.createSearchVisitor()
            })).thenAsync {
              if (selects.isEmpty()) Promises.resolvedPromise(listOf())
              else TreeUtil.promiseSelect(tree, selects.stream().map { it.createSearchVisitor() })
            }
            newExpandPromise.onProcessed { paths ->
              val restoreResult = if (paths.isNullOrEmpty()) NOT_FOUND else RESTORED
              result.setResult(restoreResult)
            }
          }
          else {
            result.setResult(NOT_FOUND)
          }
        }
      }
    };
    // Returned at once; it settles later, after the searches and tree updates finish.
    return result;
  }
}
