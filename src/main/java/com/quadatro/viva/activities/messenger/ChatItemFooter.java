/*
 * An empty abstract class: it declares no members and cannot be instantiated.
 */
package com.quadatro.viva.activities.messenger;

public abstract class ChatItemFooter {}
