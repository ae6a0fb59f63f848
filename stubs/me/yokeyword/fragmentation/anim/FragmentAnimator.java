/*
 * Stand-in for the Fragmentation library's FragmentAnimator (me.yokeyword.fragmentation.anim), which
 * no registry here serves. Transition animations are rendering: this build does not play them.
 */
package me.yokeyword.fragmentation.anim;

/** The style of animation an activity asks for when its fragments are started and popped. */
public class FragmentAnimator {
}
