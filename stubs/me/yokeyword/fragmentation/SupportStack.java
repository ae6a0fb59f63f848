/*
 * Part of the stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry
 * here serves: the back stack that SupportActivity and SupportFragment share, kept in a support
 * FragmentManager.
 */
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Each fragment is added under its class name as tag. A root and every started fragment get a
 * back-stack entry, so the entry count is the depth of the stack, root included. A fragment
 * started for result carries the request code and its starter in its arguments, and its result
 * is handed to the starter when it is popped.
 */
final class SupportStack {
    private static final String ARG_REQUEST_CODE = "fragmentation_request_code";
    private static final String ARG_STARTER = "fragmentation_starter";
    private static final String ARG_RESULT_CODE = "fragmentation_result_code";
    private static final String ARG_RESULT_DATA = "fragmentation_result_data";

    private SupportStack() {
    }

    /** Adds {@code root} to the container as the bottom of the stack, unless it is already added. */
    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment root) {
        Fragment fragment = (Fragment) root;
        if (fragment.isAdded()) return;
        String tag = fragment.getClass().getName();
        commit(fm, fm.beginTransaction().add(containerId, fragment, tag).addToBackStack(tag));
    }

    /** Adds {@code to} on top of the container, hiding the fragments shown there, with an entry. */
    static void push(FragmentManager fm, int containerId, ISupportFragment to) {
        Fragment fragment = (Fragment) to;
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment shown : fm.getFragments()) {
            if (shown.getId() == containerId && !shown.isHidden()) transaction.hide(shown);
        }
        commit(fm, transaction.add(containerId, fragment, tag).addToBackStack(tag));
    }

    /** Adds {@code roots} to the container without entries; only the one at {@code showPosition} shows. */
    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... roots) {
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < roots.length; i++) {
            Fragment fragment = (Fragment) roots[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) transaction.hide(fragment);
        }
        commit(fm, transaction);
    }

    /** Shows {@code show}; hides {@code hide}, or when it is null every other support fragment of {@code fm}. */
    static void showHide(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        if (show == hide) return;
        FragmentTransaction transaction = fm.beginTransaction();
        if (hide != null) {
            transaction.hide((Fragment) hide);
        } else {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != show && fragment instanceof ISupportFragment) transaction.hide(fragment);
            }
        }
        commit(fm, transaction.show((Fragment) show));
    }

    /** Marks {@code to} so that popping it hands its result to {@code starter} under {@code requestCode}. */
    static void requestResult(Fragment starter, ISupportFragment to, int requestCode) {
        Fragment fragment = (Fragment) to;
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putInt(ARG_REQUEST_CODE, requestCode);
        starter.requireFragmentManager().putFragment(args, ARG_STARTER, starter);
    }

    /** Keeps the result of {@code fragment} for its starter; none waits unless it was started for result. */
    static void setResult(Fragment fragment, int resultCode, Bundle data) {
        Bundle args = fragment.getArguments();
        if (args == null || !args.containsKey(ARG_REQUEST_CODE)) return;
        args.putInt(ARG_RESULT_CODE, resultCode);
        args.putBundle(ARG_RESULT_DATA, data);
    }

    /** Pops the top entry of {@code fm} and hands the popped fragment's result to its starter. */
    static void pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() == 0) return;
        if (fm.isStateSaved()) {
            Fragmentation.report(new IllegalStateException("pop() after onSaveInstanceState"));
            return;
        }
        Fragment top = top(fm, false);
        fm.popBackStackImmediate();
        Bundle args = top == null ? null : top.getArguments();
        if (args == null || !args.containsKey(ARG_REQUEST_CODE)) return;
        Fragment starter;
        try {
            starter = fm.getFragment(args, ARG_STARTER);
        } catch (IllegalStateException gone) {
            return;
        }
        if (starter instanceof ISupportFragment) {
            ((ISupportFragment) starter).onFragmentResult(args.getInt(ARG_REQUEST_CODE),
                    args.getInt(ARG_RESULT_CODE, Activity.RESULT_CANCELED), args.getBundle(ARG_RESULT_DATA));
        }
    }

    /** The last added support fragment of {@code fm}; with {@code shownOnly}, the last one the user sees. */
    static Fragment top(FragmentManager fm, boolean shownOnly) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (!(fragment instanceof ISupportFragment)) continue;
            if (shownOnly && (fragment.isHidden() || !fragment.getUserVisibleHint())) continue;
            return fragment;
        }
        return null;
    }

    /** Offers back to the shown fragment of {@code fm}, its own shown children first; true when handled. */
    static boolean dispatchBack(FragmentManager fm) {
        Fragment shown = top(fm, true);
        if (shown == null) return false;
        if (dispatchBack(shown.getChildFragmentManager())) return true;
        return ((ISupportFragment) shown).onBackPressedSupport();
    }

    /** The added fragment of {@code fm} whose class is {@code fragmentClass}, the latest if several. */
    static <T extends ISupportFragment> T find(FragmentManager fm, Class<T> fragmentClass) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.getClass() == fragmentClass) return fragmentClass.cast(fragment);
        }
        return null;
    }

    /** Commits and runs {@code transaction} now; after the state is saved, allowing state loss. */
    static void commit(FragmentManager fm, FragmentTransaction transaction) {
        if (fm.isStateSaved()) {
            Fragmentation.report(new IllegalStateException("Fragment transaction after onSaveInstanceState"));
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
        fm.executePendingTransactions();
    }
}
