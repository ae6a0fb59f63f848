/*
 * Stand-in for the Fragmentation library's set-up (me.yokeyword.fragmentation.Fragmentation), which no
 * registry here serves. Only the builder calls the app makes.
 */
package me.yokeyword.fragmentation;

/**
 * App-wide settings of the fragment stack, set once with {@link #builder()}. A transaction asked
 * for after the activity saved its state is committed allowing state loss, and the failure is
 * thrown in debug mode, else handed to the exception handler.
 */
public final class Fragmentation {
    /** The stack view shown as a floating bubble (a debug view; not drawn here). */
    public static final int BUBBLE = 1;

    private static Fragmentation installed;

    private final boolean debug;
    private final ExceptionHandler handler;

    private Fragmentation(FragmentationBuilder builder) {
        debug = builder.debug;
        handler = builder.handler;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    /** Throws {@code e} in debug mode, else hands it to the installed handler, if any. */
    static void report(RuntimeException e) {
        Fragmentation settings = installed;
        if (settings == null) return;
        if (settings.debug) throw e;
        if (settings.handler != null) settings.handler.onException(e);
    }

    /** Receives the stack's failures when not in debug mode. */
    public interface ExceptionHandler {
        void onException(Exception e);
    }

    public static final class FragmentationBuilder {
        private boolean debug;
        private ExceptionHandler handler;

        /** The stack view is a debug view that this build does not draw, so the mode is not kept. */
        public FragmentationBuilder stackViewMode(int mode) {
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public FragmentationBuilder handleException(ExceptionHandler handler) {
            this.handler = handler;
            return this;
        }

        /** Makes these the settings in force and returns them. */
        public Fragmentation install() {
            installed = new Fragmentation(this);
            return installed;
        }
    }
}
