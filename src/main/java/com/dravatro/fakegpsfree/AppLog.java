package com.dravatro.fakegpsfree;

/**
 * Builds caller-tagged messages and writes them through android.util.Log.
 */
public class AppLog
{

    /**
     * Formats the message with the KFN tag in following form :
     *
     * 		[ClassName]MethodName(LineNumber) message
     *
     * @param message the message to pass on
     *
     */
    public static void logInfo(String message)
    {
        logInfoTagged("KFN", formatLog(message), null);
    }

    public static void logInfoTagged(String tag, String message, Throwable throwable)
    {
        android.util.Log.i(tag, message, throwable);
    }

    /**
     * Formats the message with the KFN tag in following form :
     *
     * [ClassName]MethodName(LineNumber) message
     *
     * @param message the message to pass on
     */
    public static void logDebug(String message)
    {
        logDebugTagged("KFN", formatLog(message), null);
    }

    public static void logDebugTagged(String tag, String message, Throwable throwable)
    {
        android.util.Log.d(tag, message, throwable);
    }

    /**
     * @return the String of calling class of AppLog calling method.
     */
    private static String callerClassName()
    {
        // index 5 is the caller of the public AppLog method
        return Thread.currentThread().getStackTrace()[5].getClassName().substring(
                Thread.currentThread().getStackTrace()[5].getClassName().lastIndexOf('.') + 1);
    }

    /**
     * @return the String of caller method name of AppLog calling method.
     */
    private static String callerMethodName()
    {
        // index 5 is the caller of the public AppLog method
        return Thread.currentThread().getStackTrace()[5].getMethodName();
    }

    /**
     * @return the source code lineNumber of AppLog calling method.
     */
    private static int callerLineNumber()
    {
        // index 5 is the caller of the public AppLog method
        return Thread.currentThread().getStackTrace()[5].getLineNumber();
    }

    /**
     * Format the log message to following form :
     *
     * [ClassName]MethodName(LineNumber) message
     *
     * @param msg
     * @return the formatted message
     */
    private static String formatLog(String msg)
    {
        // The fixed stack index depends on this exact chain: caller, logInfo or logDebug,
        // formatLog, then the caller helper. Adding a method anywhere in it makes the tag name the
        // wrong frame. Output looks like "[SettingActivity]onClick(42) msg".
        StringBuilder result = new StringBuilder();

        // The package is stripped, so "com.dravatro.fakegpsfree.SettingActivity" becomes
        // "SettingActivity".
        result.append('[').append(callerClassName());
        result.append(']').append(callerMethodName());
        result.append('(').append(callerLineNumber());
        result.append(')').append(' ').append(msg);

        return result.toString();
    }
}
