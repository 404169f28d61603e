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

    /**
     * The application's start scans its end points on a thread of its own (refreshEndpoints),
     * begun before a test's servers are up: the test waits for it to end before pointing the app
     * at this machine, so that the scan doesn't point it back. Its internet check (a ping of the
     * primary domain) is waited for too, so that its answer doesn't mark the app offline later.
     */
    public static void awaitEndpointScan() throws InterruptedException {
        awaitThreadsIn(QuadatroApplication.class.getName() + "$", "pingUrl");
    }

    /**
     * A contacts check that the Contacts tab's refresh started on a thread of its own is waited
     * for when a test ends: going on into the next test, it would make the session singletons
     * again with this test's application (and its user).
     */
    public static void awaitContactsCheck() {
        try {
            awaitThreadsIn(com.quadatro.viva.globaltools.ContactSyncUtils.class.getName(), null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A finger's tap on the middle of the view (as drawn, a turned view too), through the window as the screen receives it. */
    public static void tap(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // the window holds the view's turned corner; its middle is as far from it as the view's own turn takes it
        float[] corner = {0, 0}, middle = {view.getWidth() / 2f, view.getHeight() / 2f};
        view.getMatrix().mapPoints(corner);
        view.getMatrix().mapPoints(middle);
        float x = at[0] + middle[0] - corner[0], y = at[1] + middle[1] - corner[1];
        long down = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A finger's tap on the view, scrolled into sight first as a finger would; then the app's clock
     * goes on a second, so that the click has run (some controls take no second tap within it).
     */
    public static void tapInSight(android.view.View view) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(view);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Joins (for at most 10 s each) the other threads running code of classes named so, or the method. */
    private static void awaitThreadsIn(String classPrefix, String method) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(classPrefix) || frame.getMethodName().equals(method)) {
                    thread.join(10000);
                    break;
                }
            }
        }
    }
}
