/*
 * Stacks child fragments inside this fragment, each with a slide-in enter animation and a
 * back-stack entry named after its tag. checkBackStack later looks up the topmost entry's name as
 * a fragment tag and resumes that fragment as a BaseMenuFragment, so the tag and the entry name
 * must match.
 */
package com.alrevik.kitapyurdulibrary.base;

import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alrevik.kitapyurdulibrary.R;

public class ParentFragment extends BaseFragment {

    public void addChildFragment(final Fragment fragment, final int container, final String tag) {
        final FragmentManager mFragmentManager = getChildFragmentManager();
        final FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Runs before add, because custom animations set on a transaction apply only to operations
        // added after them.
        setEnterTransition(fragment, transaction);
        transaction.add(container, fragment, tag);
        // The entry name equals the fragment tag, which checkBackStack relies on to find the
        // fragment.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void addChildFragment(final Fragment fragment, final Bundle bundle, final int container, final String tag) {
        // Arguments are attached before the transaction commits, so the fragment can read them
        // once created.
        fragment.setArguments(bundle);
        final FragmentManager mFragmentManager = getChildFragmentManager();
        final FragmentTransaction transaction = mFragmentManager.beginTransaction();
        setEnterTransition(fragment, transaction);
        transaction.add(container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void setEnterTransition(final Fragment fragment, final FragmentTransaction transaction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Slide mSlide = new Slide(Gravity.RIGHT);
            // 600 ms slide in from the right edge.
            mSlide.setDuration(600L);
            fragment.setEnterTransition(mSlide);
        } else {
            setFragmentAnimation(transaction, true);
        }
    }

    private void setFragmentAnimation(final FragmentTransaction transaction, final Boolean forward) {
        // Only the forward case sets animations, and the one caller always passes true.
        if (forward) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    public void checkBackStack() {
        final FragmentManager mFragmentManager = getChildFragmentManager();
        if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0) {
            // The topmost entry is the last index, so with three entries it reads index 2.
            final String topFragmentTag = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName();
            BaseMenuFragment baseMenuFragment = ((BaseMenuFragment) mFragmentManager.findFragmentByTag(topFragmentTag));
            baseMenuFragment.onViewResumed();
        }
    }
}
