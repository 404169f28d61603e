package com.quadatro.viva.globaltools;

/**
 * Per-screen chat state of the comments screen; it holds nothing the screen reads yet.
 */
public class ChatTools {
}
