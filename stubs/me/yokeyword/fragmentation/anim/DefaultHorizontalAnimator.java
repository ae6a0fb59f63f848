/*
 * Stand-in for the Fragmentation library's DefaultHorizontalAnimator (me.yokeyword.fragmentation.anim),
 * which no registry here serves. Transition animations are rendering: this build does not play them.
 */
package me.yokeyword.fragmentation.anim;

/** Started fragments slide in from the side (not played here). */
public class DefaultHorizontalAnimator extends FragmentAnimator {
}
