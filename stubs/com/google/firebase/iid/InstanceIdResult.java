/*
 * Stand-in for Firebase Instance ID's result type (see FirebaseInstanceId here): the push token
 * that the service gave this device.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
