/*
 * Application subclass that initializes ACRA crash reporting, creates a DebugTools instance, and
 * stores itself in a static field when the process starts.
 */
package net.telveno;

import android.app.Application;

import net.telveno.debug.DebugTools;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class ICabzApplication extends Application {

    private DebugTools debugTools;

    public final void onCreate() {
        ACRA.init(this);
        super.onCreate();
        debugTools = new DebugTools();
        instance = this;
    }

    private static ICabzApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static ICabzApplication getInstance() {
        return instance;
    }
}
