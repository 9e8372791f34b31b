/*
 * Ties a RadioGroup to a list of fragments, so checking a button shows the fragment at that
 * button's position among the group's children. The constructor adds the first fragment if it is
 * not yet added and registers itself as the group's listener. Each check change then hides the
 * current fragment, shows or adds the new one in one transaction with a direction-based slide, and
 * notifies an optional OnTabChangedListener. Child order in the group must therefore match
 * fragment order.
 */
package com.torneren.V3.car;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.torneren.V3.car.util.DataUtil;

import java.util.List;

/**
 * switch fragment with bottom switch button
 */
public class RadioFragmentSwitcher implements RadioGroup.OnCheckedChangeListener {
    /**
     * Starts at 0, matching the fragment that the constructor adds.
     */
    private int currentIndex = 0;
    private int containerId;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private RadioGroup radioGroup;
    private OnTabChangedListener listener;

    public RadioFragmentSwitcher(FragmentManager fragmentManager, List<Fragment> fragments,
                                 int containerId, RadioGroup radioGroup) {
        this.fragments = fragments;
        this.radioGroup = radioGroup;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        if (!DataUtil.isListEmpty(this.fragments)) {
            Fragment fm = fragments.get(0);
            if (!fm.isAdded()) {
                FragmentTransaction transaction = this.fragmentManager.beginTransaction();
                transaction.add(containerId, fm);
                transaction.commitAllowingStateLoss();
            }
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Turns checkedId into a position by comparing it with the child view ids; e.g. checking
        // the third child gives i = 2 and shows fragments.get(2).
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                FragmentTransaction transaction = createTransaction(i);
                hideCurrent(transaction);
                showFragment(transaction, i);
                transaction.commitAllowingStateLoss();
                // Unlike FragmentTabSwitcher, the index is updated even when no fragment exists at
                // i, so the next change then hides nothing.
                currentIndex = i;

                // Called after the commit is scheduled, with both the button id and its position.
                if (listener != null) {
                    listener.onTabChanged(group, checkedId, i);
                }
            }
        }
    }

    private void hideCurrent(FragmentTransaction transaction) {
        Fragment curr = getFragment(currentIndex);
        if (curr != null) {
            transaction.hide(curr);
            curr.setUserVisibleHint(false);
        }
    }

    private void showFragment(FragmentTransaction transaction, int index) {
        Fragment fm = getFragment(index);
        if (fm != null) {
            if (fm.isAdded()) {
                transaction.show(fm);
            } else {
                transaction.add(containerId, fm);
            }
            // Marks the shown fragment visible so its page tracking starts; the hidden fragment
            // already got a false hint in hideCurrent.
            fm.setUserVisibleHint(true);
        }
    }

    private FragmentTransaction createTransaction(int newIndex) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (newIndex > currentIndex) {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        return transaction;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Public so callers can reach a tab's fragment; positions outside the list give null.
     */
    public Fragment getFragment(int index) {
        if (fragments != null && index >= 0 && index < fragments.size()) {
            return fragments.get(index);
        }
        return null;
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTabChangedListener {
        void onTabChanged(RadioGroup group, int checkedId, int currentIndex);
    }
}
