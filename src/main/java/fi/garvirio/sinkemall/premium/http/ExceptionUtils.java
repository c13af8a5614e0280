/*
 * Returns a RuntimeException unchanged and wraps any checked exception as the cause of a new one.
 */
package fi.garvirio.sinkemall.premium.http;

public class ExceptionUtils
{
    public static RuntimeException toRuntimeException( Exception ex )
    {
        if( ex instanceof RuntimeException )
            return (RuntimeException) ex;
        return new RuntimeException( ex );
    }
}
