// Stand-in for Fragmentation's ExtraTransaction (me.yokeyword.fragmentation): custom tags/shared elements.
package me.yokeyword.fragmentation;

/**
 * Extra transaction options. Callers only hand it on, so it has no members.
 */
public abstract class ExtraTransaction {
}
