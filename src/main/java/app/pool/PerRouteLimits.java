/*
 * Keeps a per-route maximum that is passed through Args.check when set, plus a concurrent route
 * map that toString prints. The no-argument constructor uses a maximum of 2.
 */
package app.pool;

import app.check.Args;

import java.util.concurrent.ConcurrentHashMap;

public final class PerRouteLimits implements RouteLimitPolicy {

    public final ConcurrentHashMap routes;
    /**
     * volatile makes a value written by setMaxPerRoute visible to other threads without locking.
     */
    public volatile int maxPerRoute;

    public PerRouteLimits(final int maxPerRoute) {
        super();
        this.routes = new ConcurrentHashMap<>();
        setMaxPerRoute(maxPerRoute);
    }

    public PerRouteLimits() {
        this(2);
    }

    public void setMaxPerRoute(final int maxPerRoute) {
        Args.check(maxPerRoute, "Default max per route");
        this.maxPerRoute = maxPerRoute;
    }


    @Override
    public String toString() {
        return this.routes.toString();
    }

}
