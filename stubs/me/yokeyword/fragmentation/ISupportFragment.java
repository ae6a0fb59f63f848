/*
 * Stand-in for the Fragmentation library's ISupportFragment (me.yokeyword.fragmentation), which no
 * registry here serves: what the fragment stack calls on a fragment it holds.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;

/** A fragment on the stack; {@link SupportFragment} is the one implementation. */
public interface ISupportFragment {
    /** The result code of a fragment that finished as asked (Activity.RESULT_OK). */
    int RESULT_OK = -1;

    /** The result a fragment started with startForResult set before it was popped. */
    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    /** Back was pressed while this is the top fragment; true when it handled it. */
    boolean onBackPressedSupport();
}
