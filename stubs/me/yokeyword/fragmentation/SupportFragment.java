/*
 * Stand-in for the Fragmentation library's SupportFragment (me.yokeyword.fragmentation), which no
 * registry here serves: a support Fragment on a stack of fragments, with lazy init and visibility
 * callbacks. Only the members the app calls. Java, so that Kotlin subclasses may override with the
 * nullability they choose.
 */
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The fragment is "support visible" while it is resumed, not hidden, has the user-visible hint and
 * its parent fragment (if any) is support visible. {@link #onLazyInitView} runs once, just before
 * the first {@link #onSupportVisible}.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    /** The activity this fragment is attached to. */
    protected FragmentActivity _mActivity;

    private boolean resumed;
    private boolean supportVisible;
    private boolean lazyInitDone;
    private Bundle savedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    private void updateSupportVisible() {
        boolean visible = resumed && !isHidden() && getUserVisibleHint() && parentVisible();
        if (visible == supportVisible) return;
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) ((SupportFragment) child).updateSupportVisible();
        }
    }

    private boolean parentVisible() {
        Fragment parent = getParentFragment();
        if (parent instanceof SupportFragment) return ((SupportFragment) parent).supportVisible;
        return parent == null || (!parent.isHidden() && parent.getUserVisibleHint());
    }

    /** Called once, when the fragment first becomes visible, with the state it was created from. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** The fragment has become visible to the user. */
    public void onSupportVisible() {
    }

    /** The fragment is no longer visible to the user. */
    public void onSupportInvisible() {
    }

    /** Back was pressed while this is the shown fragment; return true when handled. */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /** The result of a fragment this one started with {@link #startForResult}, when it was popped. */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Starts {@code toFragment} on top of this one, in the same container. */
    public void start(ISupportFragment toFragment) {
        SupportStack.push(requireFragmentManager(), getId(), toFragment);
    }

    /** Starts {@code toFragment}; when it is popped, its result comes to {@link #onFragmentResult}. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        SupportStack.requestResult(this, toFragment, requestCode);
        start(toFragment);
    }

    /** Pops this fragment and starts {@code toFragment} in its place. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = requireFragmentManager();
        int containerId = getId();
        SupportStack.pop(fm);
        SupportStack.push(fm, containerId, toFragment);
    }

    /** The result handed to the starter when this fragment, started for result, is popped. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        SupportStack.setResult(this, resultCode, bundle);
    }

    /** Pops the top fragment of the stack this fragment is on. */
    public void pop() {
        SupportStack.pop(requireFragmentManager());
    }

    /** Pops the top fragment of this fragment's own child stack. */
    public void popChild() {
        SupportStack.pop(getChildFragmentManager());
    }

    /** The child fragment of this class, or null. */
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return SupportStack.find(getChildFragmentManager(), fragmentClass);
    }

    /** Adds {@code toFragments} to {@code containerId} as children; only the one at {@code showPosition} shows. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        SupportStack.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows the child {@code showFragment}; hides {@code hideFragment}, or when it is null all others. */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        SupportStack.showHide(getChildFragmentManager(), showFragment, hideFragment);
    }

    /** Closes the soft keyboard. */
    public void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
