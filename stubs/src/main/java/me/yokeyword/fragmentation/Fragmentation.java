// Stand-in for Fragmentation's global setup (me.yokeyword.fragmentation.Fragmentation).
package me.yokeyword.fragmentation;

/**
 * Global settings, made once through {@link #builder()}...{@link FragmentationBuilder#install()}.
 */
public class Fragmentation {

    /** No floating stack view. */
    public static final int NONE = 0;

    private static volatile Fragmentation instance;

    private final int stackViewMode;
    private final boolean debug;

    private Fragmentation(FragmentationBuilder builder) {
        stackViewMode = builder.stackViewMode;
        debug = builder.debug;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {
        private int stackViewMode = NONE;
        private boolean debug;

        public FragmentationBuilder stackViewMode(int mode) {
            stackViewMode = mode;
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Makes these the settings in use (a later install replaces them). */
        public Fragmentation install() {
            instance = new Fragmentation(this);
            return instance;
        }
    }
}
