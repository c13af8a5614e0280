/*
 * An exception from downloadBegan, receiveData or downloadFinishedSuccessfully ends the download
 * in downloadFailed. The last two methods are called from that catch, so they declare no checked
 * exceptions.
 */
package fi.garvirio.sinkemall.premium.http;

/**
 * Receives the events of an {@link AsyncHttpDownload}, on its background thread.
 */
public interface DownloadListener
{
    void downloadBegan( long contentLength ) throws Exception;
    
    void receiveData( byte[] buffer, int offset, int count ) throws Exception;
    
    void downloadFinishedSuccessfully() throws Exception;
    
    void downloadFailed( Exception exception );
    
    void downloadCancelled();
}
