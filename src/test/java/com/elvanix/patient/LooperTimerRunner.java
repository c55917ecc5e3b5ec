package com.elvanix.patient;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs a test with the app's screens timed by Robolectric's clock: the classes of the activity
 * package are instrumented, with LooperTimer in the place of java.util.Timer. Minutes-long
 * countdowns then pass with idle(ms). Instrumented, those classes also read System.currentTimeMillis()
 * from that clock. Such a test class runs in a sandbox of its own; annotate it with @DoNotInstrument.
 */
public class LooperTimerRunner extends RobolectricTestRunner {
    public LooperTimerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.elvanix.patient.activity")
                .addClassNameTranslation("java.util.Timer", LooperTimer.class.getName())
                .build();
    }
}
