/*
 * Contract for sending debug dump text to some destination, with clone() producing a new sink.
 */
package net.telveno.debug;

public interface DebugDumpOutputMethod
{
    void output(String logContent);

    public DebugDumpOutputMethod clone();
}
