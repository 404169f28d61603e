package com.quadatro.viva;

import org.robolectric.util.ReflectionHelpers;

/** Setup that several test bases share. */
public final class TestSetup {

    private TestSetup() {
    }

    /**
     * Retrofit answers on the main thread on Android, which it tells by the VM's name when its
     * Platform is first loaded (in the test's sandbox of its own, set apart by
     * {@code @Config(instrumentedPackages = "retrofit2")}).
     */
    public static void loadAndroidRetrofit(ClassLoader sandbox) throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, sandbox);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The session singletons keep the preferences of the application they first saw. */
    public static void forgetSessions() {
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(VivaAppManager.class, "instance", null);
    }
}
