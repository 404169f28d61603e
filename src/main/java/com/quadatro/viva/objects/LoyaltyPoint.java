package com.quadatro.viva.objects;

/**
 * The loyalty points of one program: when they were counted, the program name and the score.
 */
public class LoyaltyPoint {

    public long timestamp;
    public String name;
    public double points;

    public LoyaltyPoint(long timestamp, String name, double points) {
        this.timestamp = timestamp;
        this.name = name;
        this.points = points;
    }

    public String getName() {
        return name;
    }

    public double getPoints() {
        return points;
    }
}
