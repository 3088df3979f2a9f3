package com.cyvonex.song.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Runs each test as a new process of the app would: in a sandbox of its own (so the app's static
 * state starts fresh), against a fresh stub server, with APIConfig's hosts pointed at the URL in
 * the setting StubHost.API_PROPERTY before the Application is created.
 */
public class SongTestRunner extends RobolectricTestRunner {

    public SongTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(StubHost.class)
                .doNotAcquirePackage("stubserver")
                // a name of no class: it only makes this test's sandbox a new one
                .addInstrumentedClass(method.getDeclaringClass().getName() + "$" + method.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        StubHost.startNew();
        String api = System.getProperty(StubHost.API_PROPERTY);
        Class<?> config = sandbox.getRobolectricClassLoader().loadClass("com.cyvonex.song.renet.APIConfig");
        config.getField("sHost").set(null, api);
        config.getField("sWebShare").set(null, api);
        config.getField("sRouterConfigPath").set(null, StubHost.server().getRouterConfigUrl());
        config.getField("sSensorsDataServerUrlPre").set(null, api + "/sa?");
        config.getField("sSensorsDataConfigUrlPre").set(null, api + "/api/vtrack/config?");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
