/*
 * Base fragment that forwards loading dialogs and toasts to its BasicActivity, queues work until
 * the fragment is resumed, and passes permission results to PermissionsBuilder. Each forwarding
 * method does nothing while the fragment has no activity.
 */
package com.melvetix.common.base;

import androidx.annotation.NonNull;

import com.melvetix.common.permissions.PermissionsBuilder;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class BasicFragment extends SupportFragment {
    private final List<Runnable> onResumedActions = new ArrayList<>();

    public BasicActivity getBasicActivity() {
        // Null when detached. A host that is not a BasicActivity throws ClassCastException here.
        return (BasicActivity) getActivity();
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        if (getBasicActivity() != null) getBasicActivity().showLoading(cancelable);
    }

    public void closeLoading() {
        if (getBasicActivity() != null) getBasicActivity().closeLoading();
    }

    /**
     * Same as closeLoading.
     */
    public void hideLoading() {
        closeLoading();
    }

    public void toast(String msg) {
        if (getBasicActivity() != null) getBasicActivity().toast(msg);
    }

    /** Runs the action now when resumed, else at the next onResume. */
    public void runOnResumed(Runnable action) {
        // Queued actions run in the order they were added.
        if (isResumed()) action.run();
        else onResumedActions.add(action);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The queue is copied and cleared before running, so actions added while the loop runs do
        // not change the list being iterated, and each queued action runs once.
        List<Runnable> actions = new ArrayList<>(onResumedActions);
        onResumedActions.clear();
        for (Runnable action : actions) action.run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsBuilder.onResult(this, requestCode, grantResults);
    }
}
