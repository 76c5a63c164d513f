// Stand-in for Fragmentation's FragmentAnimator (me.yokeyword.fragmentation): page transition animations.
package me.yokeyword.fragmentation.anim;

/**
 * The animations used when pages are started and popped. Callers only create, pass and return it;
 * this stand-in runs no transition animations.
 */
public class FragmentAnimator {
}
