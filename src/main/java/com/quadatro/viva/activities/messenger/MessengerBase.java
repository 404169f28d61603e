/*
 * An empty abstract class that gives subclasses only its type.
 */
package com.quadatro.viva.activities.messenger;

public abstract class MessengerBase {

}
