package net.telveno.debug;

/**
 * Debug helpers of the application; ICabzApplication creates one at start-up and calls nothing
 * on it.
 */
public class DebugTools
{
}
