/*
 * Shows one fragment at a time in a container, hiding the current one and showing or adding the
 * target in a single transaction. The constructor adds the default fragment if needed and records
 * its index. switchTo then slides left when moving to a higher index and right otherwise, and
 * sends visibility hints so that BaseFragment page tracking follows the switch. currentIndex is
 * the only state, and it changes only when the target index exists.
 */
package com.torneren.V3.car;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torneren.V3.car.util.DataUtil;

import java.util.List;

/**
 * Fragment switch components, support switch fragment control
 */
public class FragmentTabSwitcher {
    private int currentIndex = 0;
    private int containerId;
    private FragmentManager fragmentManager;
    private List<BaseFragment> fragments;

    public FragmentTabSwitcher(FragmentManager fragmentManager, List<BaseFragment> fragments, int containerId, int defaultIndex) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        // A null or empty list skips the initial add and leaves currentIndex at 0; for a non-empty
        // list, defaultIndex must be a valid position, because get is not range-checked.
        if (!DataUtil.isListEmpty(this.fragments)) {
            Fragment fm = fragments.get(defaultIndex);
            if (!fm.isAdded()) {
                FragmentTransaction transaction = this.fragmentManager.beginTransaction();
                transaction.add(containerId, fm);
                // commitAllowingStateLoss lets the commit go through even after the host has saved
                // its state, though the change may then be lost on restore.
                transaction.commitAllowingStateLoss();
            }
            this.currentIndex = defaultIndex;
        }
    }

    /**
     * For an out-of-range index the current fragment is still hidden and marked invisible, but
     * nothing is shown and currentIndex stays; e.g. switchTo(5) with three fragments leaves the
     * container empty.
     */
    public void switchTo(int index) {
        FragmentTransaction transaction = createTransaction(index);
        hideCurrent(transaction);
        showFragment(transaction, index);
        transaction.commitAllowingStateLoss();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public BaseFragment getCurrentFragment() {
        return getFragment(currentIndex);
    }

    private void hideCurrent(FragmentTransaction transaction) {
        Fragment curr = getFragment(currentIndex);
        if (curr != null) {
            transaction.hide(curr);
            curr.setUserVisibleHint(false);
        }
    }

    private void showFragment(FragmentTransaction transaction, int index) {
        BaseFragment fm = getFragment(index);
        if (fm != null) {
            if (fm.isAdded()) {
                transaction.show(fm);
            } else {
                transaction.add(containerId, fm);
            }
            fm.setUserVisibleHint(true);
            currentIndex = index;
        }
    }

    private FragmentTransaction createTransaction(int newIndex) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Example: from index 1, switchTo(2) uses the slide_left pair, while switchTo(0) or
        // switchTo(1) uses the slide_right pair.
        if (newIndex > currentIndex) {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        return transaction;
    }

    private BaseFragment getFragment(int index) {
        if (fragments != null && index >= 0 && index < fragments.size()) {
            return fragments.get(index);
        }
        return null;
    }
}
