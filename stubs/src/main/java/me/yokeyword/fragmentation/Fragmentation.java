// Stand-in for Fragmentation's global setup (me.yokeyword.fragmentation.Fragmentation).
package me.yokeyword.fragmentation;

/**
 * Global settings, made through {@link #builder()}...{@link FragmentationBuilder#install()}. This
 * stand-in has no floating stack view and no debug output, so it keeps none of them.
 */
public class Fragmentation {

    /** No floating stack view. */
    public static final int NONE = 0;

    private Fragmentation() {
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {

        public FragmentationBuilder stackViewMode(int mode) {
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            return this;
        }

        public Fragmentation install() {
            return new Fragmentation();
        }
    }
}
