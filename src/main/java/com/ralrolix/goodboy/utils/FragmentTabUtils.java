/*
 * The constructor registers itself as the group's listener before checking the start button, so
 * that check also reaches onCheckedChanged and the extra listener. Positions count only
 * RadioButton children, so other views inside the group do not shift which fragment a button maps
 * to. All fragments share one container and are switched with show and hide in a single
 * transaction, never replaced.
 */
package com.ralrolix.goodboy.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Tabs over a RadioGroup: checking the i-th radio button shows the i-th fragment in the container
 * and hides the others. Every fragment is added when the tabs are built, so each hears its events from
 * the start.
 */
public class FragmentTabUtils implements RadioGroup.OnCheckedChangeListener {

    /**
     * Hears every tab change after the fragment is shown; may be null.
     */
    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }

    private final FragmentManager fragmentManager;
    private final RadioGroup rgs;
    private final List<Fragment> fragments;
    private final int fragmentContentId;
    private final OnRgsExtraCheckedChangedListener listener;
    /**
     * -1 means nothing is shown yet, so the first valid index always passes showTab's repeat
     * check.
     */
    private int currentTab = -1;

    public FragmentTabUtils(Activity activity, FragmentManager fragmentManager, RadioGroup rgs, List<Fragment> fragments,
                            int fragmentContentId, OnRgsExtraCheckedChangedListener listener, int index) {
        this.fragmentManager = fragmentManager;
        this.rgs = rgs;
        this.fragments = fragments;
        this.fragmentContentId = fragmentContentId;
        this.listener = listener;
        // Set before checking the start button, so a real check change runs onCheckedChanged and
        // notifies the listener.
        rgs.setOnCheckedChangeListener(this);
        RadioButton button = getButton(index);
        if (button != null) {
            button.setChecked(true);
        }
        // This handles a start button already checked in the layout, which fires no change event.
        // When the event did fire, currentTab already equals index and this returns at once.
        showTab(index);
    }

    /**
     * Counts only RadioButtons. For children [RadioButton, divider, RadioButton], index 1 returns
     * the third child. Returns null when there are fewer buttons.
     */
    private RadioButton getButton(int index) {
        int n = 0;
        for (int i = 0; i < rgs.getChildCount(); i++) {
            View child = rgs.getChildAt(i);
            if (child instanceof RadioButton) {
                if (n == index) {
                    return (RadioButton) child;
                }
                n++;
            }
        }
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() == checkedId) {
                    showTab(n);
                    if (listener != null) {
                        listener.OnRgsExtraCheckedChanged(group, checkedId, n);
                    }
                    return;
                }
                n++;
            }
        }
    }

    private void showTab(int index) {
        // Out-of-range indexes are ignored, so a button with no matching fragment leaves the
        // current one on screen.
        if (index == currentTab || index < 0 || index >= fragments.size()) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Fragments not yet added are added in this transaction, so later calls only toggle
            // visibility.
            if (!fragment.isAdded()) {
                ft.add(fragmentContentId, fragment);
            }
            if (i == index) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }
        // Allows committing after the activity saved its state; the change may then be lost when
        // state is restored.
        ft.commitAllowingStateLoss();
        currentTab = index;
    }
}
