/*
 * Writes a debug text dump to a new file under the external storage root, named from a format
 * string plus the current time, and swallows any failure. Only instances made by clone() get the
 * default name format; one made with new has no format, so output() on it writes nothing.
 */
package net.telveno.debug;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DebugFileDump implements DebugDumpOutputMethod
{
    private static final String DEFAULT_NAME_FORMAT = "ICABZ-%s.dbg.info.txt";
    /**
     * Gives a two-digit month and day and a four-digit year, then the hour in 1-24 form, the
     * minute and the second without padding.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy-k.m.s");

    private String _fileNameFormat;

    @Override
    public DebugDumpOutputMethod clone()
    {
        DebugFileDump obj = new DebugFileDump();
        obj.setFileNameFormat(DebugFileDump.DEFAULT_NAME_FORMAT);
        return obj;
    }

    private void setFileNameFormat(String format)
    {
        _fileNameFormat = format;
    }

    /**
     * Falls back to the filesystem root when no external storage directory is reported.
     */
    private String getMemoryCardPath()
    {
        String rv = "/";

        File sd = Environment.getExternalStorageDirectory();

        if (sd != null)
            rv = sd.getAbsolutePath() + "/";

        return rv;
    }

    private String formatFileName()
    {
        Date date     = Calendar.getInstance().getTime();
        String sDate  = dateFormat.format(date);

        return String.format(_fileNameFormat, sDate);
    }

    @Override
    public void output(String content)
    {
        try
        {
            if (_fileNameFormat != null)
            {
                String fullFilePath = getMemoryCardPath() + formatFileName();

                // Creates or truncates the file. The name has one-second resolution, so two dumps
                // within the same second share a file and the later one wins.
                OutputStream out = new FileOutputStream(fullFilePath);

                if (out != null)
                {
                    try
                    {
                        out.write(content.getBytes());
                    }
                    finally
                    {
                        out.close();
                    }
                }
            }
        }
        catch (Throwable e)
        {
        }
    }
}
