/*
 * Stand-in for the Fragmentation library's SupportActivity (me.yokeyword.fragmentation), which no
 * registry here serves: an AppCompatActivity that holds a stack of support fragments. Only the
 * members the app calls.
 */
package me.yokeyword.fragmentation;

import android.support.v7.app.AppCompatActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Back goes first to the shown fragment (and its shown children); when none handles it,
 * {@link #onBackPressedSupport()} pops the stack, or finishes the activity at its root.
 */
public class SupportActivity extends AppCompatActivity {

    /** Puts {@code toFragment} into {@code containerId} as the root of the stack. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        SupportStack.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    /** Adds {@code toFragments} to {@code containerId} as roots; only the one at {@code showPosition} shows. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        SupportStack.loadMultipleRoot(getSupportFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows {@code showFragment} and hides {@code hideFragment}. */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        SupportStack.showHide(getSupportFragmentManager(), showFragment, hideFragment);
    }

    /** The added fragment of this class, or null. */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportStack.find(getSupportFragmentManager(), fragmentClass);
    }

    /** Pops the top fragment of the stack. */
    public void pop() {
        SupportStack.pop(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        if (!SupportStack.dispatchBack(getSupportFragmentManager())) onBackPressedSupport();
    }

    /** Back that no fragment handled: pops above the root, finishes at the root. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            finish();
        }
    }

    /** The animation style for this activity's fragments (transitions are not animated here). */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }
}
