/*
 * Base for fragments stacked inside a ParentFragment, one of HomeActivity's view pager pages. New
 * children go into the parent's child fragment manager with the parent's transition. When this
 * fragment stops or detaches it resumes its FragmentListener, but only if the parent is the page
 * now shown. The up button is shown at view creation and on every resume.
 */
package com.alrevik.kitapyurdulibrary.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.model.LibraryProductModel;

public class BaseMenuFragment extends BaseFragment {
    /**
     * Optional listener set through setListener. It is told onFragmentPaused on attach and
     * onFragmentResumed on stop or detach.
     */
    FragmentListener mListener;
    /**
     * Returned by shouldBackPressed; true unless a subclass changes it.
     */
    public boolean isShouldBackPressed = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHomeButton(true);
        onViewResumed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both onStop and onDetach notify, so the listener can get onFragmentResumed twice for one
        // removal.
        callbackFragment();

    }

    @Override
    public void onStop() {
        super.onStop();
        callbackFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a listener set before attachment is told it is paused.
        if (mListener != null) {
            mListener.onFragmentPaused();
        }
    }

    @Override
    public void onFragmentResumed() {
        onViewResumed();
    }

    @Override
    public void onViewResumed() {
        setHomeButton(true);
        // invalidateOptionsMenu needs an attached activity, so it is skipped while detached.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        setHasOptionsMenu(true);
    }

    public void setListener(FragmentListener fragmentListener) {
        this.mListener = fragmentListener;
    }

    @Override
    public void onProductUpdated(LibraryProductModel product) {
        super.onProductUpdated(product);
    }

    @Override
    public void onProductAdded() {
        super.onProductAdded();
    }

    public boolean shouldBackPressed() {
        return isShouldBackPressed;
    }

    protected void onBackPressed() {
        // The cast assumes the host is a HomeActivity.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).onBackPressed();
        }
    }

    public void addFragment(Fragment fragment, int frameId, String fragmentName) {
        // Requires the parent to be a ParentFragment; its setEnterTransition picks the animation.
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        ((ParentFragment) getParentFragment()).setEnterTransition(fragment, transaction);
        transaction.add(frameId, fragment, fragmentName);
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }

    public void addFragment(Fragment fragment, Bundle bundle, int frameId, String fragmentName) {
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        ((ParentFragment) getParentFragment()).setEnterTransition(fragment, transaction);
        transaction.add(frameId, fragment, fragmentName);
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }

    @Override
    public void onFragmentPaused() {

    }

    @Override
    public void onFragmentStopped() {
    }

    // Notifies the listener only when this fragment's parent is the page currently shown in the view pager
    private void callbackFragment() {
        if (mListener != null) {
            if (getActivity() != null) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                // The pager's current index picks a listener. For example, if page 2 is the
                // listener of class X and the parent is also of class X, the names match and the
                // listener is resumed.
                String trackString = HomeActivity.listeners[homeActivity.viewPager.getCurrentItem()].getClass().getSimpleName();
                if (trackString.equals(getParentFragment().getClass().getSimpleName())) {
                    mListener.onFragmentResumed();
                }
            }
        }
    }
}
