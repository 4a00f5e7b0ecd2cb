package unnamed;

import android.util.Log;

/**
 * Logger that sends every message to AppLog under a fixed tag, or under a child tag
 * "name/childName" when a child name is given.
 */
public class TagLogger
{
    public final LogTag tag;

    public TagLogger(String name) {
    	tag = new LogTag(name);
    }
    
    public void debug(String msg)
    {
    	log(Log.DEBUG, tag, msg);
    }

    public void debug(String msg, Throwable t)
    {
    	log(Log.DEBUG, tag, msg, t);
    }

    /**
     * With two strings, the first one is the child name, which goes into the tag, not a message.
     */
    public void debug(String childName, String msg)
    {
    	log(Log.DEBUG, tag.child(childName), msg);
    }

    public void debug(String childName, String msg, Throwable t)
    {
    	log(Log.DEBUG, tag.child(childName), msg, t);
    }

    public void info(String msg)
    {
    	log(Log.INFO, tag, msg);
    }

    public void info(String msg, Throwable t)
    {
    	log(Log.INFO, tag, msg, t);
    }

    public void info(String childName, String msg)
    {
    	log(Log.INFO, tag.child(childName), msg);
    }
    
    public void warn(String msg)
    {
    	log(Log.WARN, tag, msg);
    }

    public void warn(String msg, Throwable t)
    {
    	log(Log.WARN, tag, msg, t);
    }

    public void error(String msg)
    {
    	log(Log.ERROR, tag, msg);
    }

    public void error(String childName, String msg)
    {
    	log(Log.ERROR, tag.child(childName), msg);
    }

    public void error(String msg, Throwable t)
    {
        log(Log.ERROR, tag, msg, t);
    }

    public void error(String childName, String msg, Throwable t)
    {
       	log(Log.ERROR, tag.child(childName), msg, t);
    }

    private void log(int level, LogTag tag, String msg, Throwable t)
    {
        log(level, tag, msg, t, null);
    }

    private void log(int level, LogTag tag, String msg)
    {
        log(level, tag, msg, null, null);
    }

    /**
     * All overloads end up here, and the byte-array argument is always null.
     */
    private void log(int level, LogTag tag, String msg, Throwable t, byte[] bytes)
    {
        AppLog.log(level, tag, msg, t, bytes);
    }

}
