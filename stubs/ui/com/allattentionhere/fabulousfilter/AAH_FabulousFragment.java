/*
 * Stand-in for com.allattentionhere.fabulousfilter.AAH_FabulousFragment (the FabulousFilter
 * library, not served here). A plain bottom sheet with the members MyFabFragment calls; it does
 * not animate, so the animation, static-bar, pager and main-view settings are only accepted.
 */
package com.allattentionhere.fabulousfilter;

import android.app.Dialog;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

public class AAH_FabulousFragment extends BottomSheetDialogFragment {

    public interface Callbacks {
        void onResult(Object result);
    }

    private Callbacks callbacks;
    private View mainContentView;
    private int peekHeight;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setContentView(mainContentView);
        BottomSheetBehavior.from((View) mainContentView.getParent()).setPeekHeight(peekHeight);
    }

    public void setAnimationDuration(int duration) {
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setViewgroupStatic(View view) {
    }

    public void setViewPager(ViewPager viewPager) {
    }

    public void setViewMain(View view) {
    }

    public void setMainContentView(View view) {
        mainContentView = view;
    }

    /** Hands the result to the host's Callbacks and closes the sheet. */
    public void closeFilter(Object result) {
        if (callbacks != null) {
            callbacks.onResult(result);
        }
        dismiss();
    }
}
