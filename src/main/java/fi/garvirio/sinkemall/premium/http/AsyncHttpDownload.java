/*
 * Each start() runs one request on a new thread. The listener gets downloadBegan, then receiveData
 * for each buffer read, then downloadFinishedSuccessfully or downloadCancelled. An exception at
 * any step, including one thrown by the listener itself, instead ends in downloadFailed, or in
 * downloadCancelled once cancel was asked. The cancelled flag and the current connection are
 * shared with cancel(), which runs on another thread.
 */
package fi.garvirio.sinkemall.premium.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL with HTTP GET on a background thread, handing the data to a
 * {@link DownloadListener}.
 */
public class AsyncHttpDownload
{
    private String url;
    private DownloadListener listener;
    private Thread thread;
    /**
     * Set by the download thread and read by cancel(), so a read that is blocked can be ended by
     * disconnecting.
     */
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;
    
    public void setUrl( String url )
    {
        this.url = url;
    }
    
    public void setListener( DownloadListener listener )
    {
        this.listener = listener;
    }
    
    public synchronized void start()
    {
        // Cleared so that a new start after a cancel is not stopped at once.
        cancelled = false;
        thread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                // The url and listener fields are read when the thread runs, not when start() is
                // called.
                download( url, listener );
            }
        }, "AsyncHttpDownload" );
        thread.start();
    }
    
    public synchronized boolean isRunning()
    {
        // False before the first start() and after the thread has ended.
        return thread != null && thread.isAlive();
    }
    
    /**
     * Stops the transfer and waits for the download thread to end.
     */
    public synchronized void cancel() throws InterruptedException
    {
        cancelled = true;
        // Copied to a local because the download thread may set the field to null between the
        // check and the disconnect.
        HttpURLConnection conn = connection;
        if( conn != null )
            conn.disconnect();
        // Needs an earlier start(), since thread is null before that. The join holds the lock, so
        // start() and isRunning() wait until the thread ends.
        thread.join();
    }
    
    private void download( String url, DownloadListener listener )
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL( url ).openConnection();
            connection = conn;
            int status = conn.getResponseCode();
            // Any status outside 200 to 299, such as 500 or 404, becomes an IOException and
            // reaches downloadFailed.
            if( status / 100 != 2 )
                throw new IOException( "Server answered " + status + " for " + url );
            
            // getContentLengthLong gives -1 when the server sends no length.
            listener.downloadBegan( conn.getContentLengthLong() );
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int count;
            // The flag is checked before each read, so a cancel stops the loop at the next buffer.
            while( !cancelled && (count = in.read( buffer )) != -1 )
                listener.receiveData( buffer, 0, count );
            
            if( cancelled )
                listener.downloadCancelled();
            else
                listener.downloadFinishedSuccessfully();
        }
        catch( Exception ex )
        {
            // A read that fails because cancel() disconnected ends up here and is reported as
            // cancelled, not as failed.
            if( cancelled )
                listener.downloadCancelled();
            else
                listener.downloadFailed( ex );
        }
        finally
        {
            // Cleared first, so a later cancel() does not touch a connection that has already
            // finished.
            connection = null;
            if( conn != null )
                conn.disconnect();
        }
    }
}
