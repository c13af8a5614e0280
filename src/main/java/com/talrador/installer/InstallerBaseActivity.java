/*
 * Decides at start-up whether the game data archive on external storage must be downloaded, and
 * runs that download for a subclass that supplies the URL, the desired version and the UI
 * callbacks. onCreate compares the version saved in shared preferences with
 * getDesiredGameDataVersion and checks that the file exists. If both hold, it calls
 * onGameCanStart. Otherwise it calls onInstallerInit and connects the shared downloader to a
 * listener whose messages pass through the shared message queue to uiThreadCallback on the UI
 * thread. The subclass then calls startDownload or cancelDownload, and a finished download saves
 * the new version before onGameCanStart runs.
 */
package com.talrador.installer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import fi.garvirio.sinkemall.premium.http.AsyncHttpDownload;
import fi.garvirio.sinkemall.premium.http.DownloadListener;
import fi.garvirio.sinkemall.premium.http.ExceptionUtils;
import fi.garvirio.sinkemall.premium.misc.HandlerMessageQueue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Only one instance may exist at a time, while the static downloader, listener and queue outlive
 * each instance, so a recreated activity picks up a running download.
 */
public abstract class InstallerBaseActivity extends Activity
{
    /**
     * Set by onCreate or lazily by getGameDataLocalPath, and read directly elsewhere, so it stays
     * null until one of those has run in this process.
     */
    public static String GAME_DATA_LOCAL_PATH;
    
    /**
     * Its existence is part of the up-to-date test, and it is deleted when a download is canceled
     * or fails.
     */
    private File gameDataFile;
    
    /**
     * Singleton instances shared by all installer activity instances, so the
     * download keeps going across activity recreation.
     */
    private static HandlerMessageQueue singletonMessageQueue = new HandlerMessageQueue()
    {
        // Returns false whenever either message is not a progress update, so started, finished,
        // canceled and failed messages are never candidates for replacement.
        @Override
        protected boolean canReplaceMessage( Message oldMsg, Message newMsg )
        {
            // Never queue multiple progress updates at once.
            return oldMsg.what == DOWNLOAD_PROGRESSING && newMsg.what == DOWNLOAD_PROGRESSING;
        }
    };
    private static AsyncHttpDownload singletonDownloader = new AsyncHttpDownload();
    /**
     * Created by the first activity that needs a download and then kept, so it holds that
     * activity's queue handler and file; later handlers all feed the same singletonMessageQueue,
     * so messages still reach the current activity.
     */
    private static BackgroundFileDownloadListener singletonListener = null;
    
    public static final String PREFS_APP_SETTINGS = "_InstallerAppSettings";
    public static final String PREFS_GAME_DATA_INSTALLED_VERSION = "_gameDataInstalledVersion";
    
    /**
     * Message codes sent by the listener in msg.what and dispatched by uiThreadCallback; only
     * DOWNLOAD_PROGRESSING carries data, the percentage in arg1.
     */
    private static final int DOWNLOAD_STARTED = 1;
    private static final int DOWNLOAD_FINISHED = 2;
    private static final int DOWNLOAD_PROGRESSING = 3;
    private static final int DOWNLOAD_CANCELED = 4;
    private static final int DOWNLOAD_FAILED = 5;
    
    private static boolean installerActivityExists = false;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        Log.d("Installer", "onCreate()");
        
        // The guard runs before super.onCreate, so a second concurrent instance fails immediately;
        // the flag is cleared in onDestroy.
        if( installerActivityExists )
            throw new IllegalStateException( "May not have two installer activities simultaneously." );
        installerActivityExists = true;
        
        super.onCreate( savedInstanceState );
        
        InstallerUtils.setupAppGameDataPath( this );
        
        // Built after setupAppGameDataPath has run, with the same formula as getGameDataLocalPath.
        GAME_DATA_LOCAL_PATH = InstallerUtils.getAppExternalStoragePath(this) + "/" + getLocalGameDataApkFilename();
        
        gameDataFile = new File( GAME_DATA_LOCAL_PATH );
        
        // Determine wether we can start the game already, or we need to install
        // files first
        InstallerStatus status;
        if( InstallerUtils.isExternalStorageAvailable() )
        {
            Log.d("Installer", "Installed gamedata version: " + getInstalledGameDataVersion());
            Log.d("Installer", "Desired gamedata version: " + getDesiredGameDataVersion());
            if( shouldDownloadNewGameData() )
            {
                Log.i("Installer", "Need to download new game data!");
                status = InstallerStatus.GAME_DATA_MUST_BE_DOWNLOADED;
            }
            else
            {
                Log.i("Installer", "Game data appears to be up to date!");
                status = InstallerStatus.GAME_DATA_UP_TO_DATE;
            }
        }
        else
        {
            status = InstallerStatus.EXTERNAL_STORAGE_CANT_READ;
        }
        
        Log.d("Installer", "Initial installer status: " + status );
        
        // Only the up-to-date case skips the installer UI; every other status, including
        // unreadable storage, goes to onInstallerInit and prepares a download that waits for
        // startDownload.
        if( status == InstallerStatus.GAME_DATA_UP_TO_DATE )
        {
            onGameCanStart();
        }
        else
        {
            onInstallerInit( status );
            
            singletonDownloader.setUrl(getGameDataFullUrl());
            
            // Created on the UI thread inside onCreate, so uiThreadCallback runs on that thread's
            // looper; the queue forwards to it until onDestroy detaches it.
            Handler realHandler = new Handler( uiThreadCallback );
            singletonMessageQueue.setHandler(realHandler);
            Handler queueHandler = new Handler(singletonMessageQueue);
            
            // Kept across recreations so that a download in progress keeps writing through the
            // same listener and stream.
            if(singletonListener == null)
                singletonListener = new BackgroundFileDownloadListener(queueHandler, gameDataFile);
            singletonDownloader.setListener( singletonListener );
        }
    }

    private boolean shouldDownloadNewGameData()
    {
        // Example: a saved version of 3 and a desired version of 4 means a download; 4 and 4 with
        // the file deleted also means a download. A version that was never saved reads as 0.
        return getInstalledGameDataVersion() != getDesiredGameDataVersion() ||
                !gameDataFile.exists();
    }

    public abstract String getGameDataFullUrl();

    @Override
    protected void onDestroy()
    {
        Log.d("Installer", "onDestroy()");
        
        try
        {
            // Detaching first means this instance's callback is no longer the queue's target, and
            // the next onCreate installs a new handler.
            singletonMessageQueue.setHandler(null);
            super.onDestroy();
        }
        finally
        {
            // In finally so that a failure in super.onDestroy still lets the next installer
            // activity be created.
            installerActivityExists = false;
        }
        
    }
    
    /**
     * Starts the shared downloader with the URL and listener set in onCreate.
     */
    protected void startDownload()
    {
        singletonDownloader.start();
    }
    
    /**
     * Does nothing when no download is running; otherwise it blocks in cancel, turns an
     * interruption into an unchecked exception, and in every case deletes the partial file.
     */
    protected void cancelDownload()
    {
        if( singletonDownloader.isRunning() )
        {
            try
            {
                singletonDownloader.cancel();
            }
            catch( InterruptedException ex )
            {
                throw ExceptionUtils.toRuntimeException( ex );
            }
            finally
            {
                if( gameDataFile.exists() )
                    gameDataFile.delete();
            }
        }
    }

    protected abstract void onInstallerInit( InstallerStatus initialStatus );
    protected abstract void onDownloadProgressUpdated( int percentage );
    protected abstract void onDownloadStarted();
    protected abstract void onDownloadCanceled();
    protected abstract void onDownloadFailed();
    protected abstract void onGameCanStart();
    
    /**
     * commit writes synchronously, so the version is stored before uiThreadCallback calls
     * onGameCanStart.
     */
    private void saveInstalledGameDataVersion(int version)
    {
        SharedPreferences pref = getSharedPreferences( PREFS_APP_SETTINGS, MODE_PRIVATE );
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt( PREFS_GAME_DATA_INSTALLED_VERSION, version );
        prefEditor.commit();
    }
    
    private int getInstalledGameDataVersion()
    {
        SharedPreferences prefs = getSharedPreferences( PREFS_APP_SETTINGS, MODE_PRIVATE );
        return prefs.getInt( PREFS_GAME_DATA_INSTALLED_VERSION, 0 );
    }
    
    /**
     * Writes the downloaded data to a file and reports progress through the
     * given handler.
     */
    private static class BackgroundFileDownloadListener implements DownloadListener
    {
        /**
         * The queue handler from onCreate; every callback reports to the UI only through it.
         */
        private final Handler handler;
        private final File destFile;
        private OutputStream os;
        private long bytesDownloaded;
        private long expectedSize;
        
        public BackgroundFileDownloadListener( Handler handler, File destFile )
        {
            this.handler = handler;
            this.destFile = destFile;
        }
        
        @Override
        public void downloadBegan( long contentLength ) throws Exception
        {
            Log.i("Installer", "Download starting. " + contentLength + " bytes to download" );
            expectedSize = contentLength;
            bytesDownloaded = 0;
            // Opening the stream truncates any earlier partial file at destFile.
            os = new BufferedOutputStream( new FileOutputStream( destFile ) );
            handler.sendMessage( handler.obtainMessage(DOWNLOAD_STARTED) );
        }
        
        @Override
        public void receiveData( byte[] buffer, int offset, int count ) throws Exception
        {
            os.write( buffer, offset, count);
            bytesDownloaded += count;
            // Example: 1,250,000 of 5,000,000 bytes gives 25.0, sent as arg1 25; the int cast
            // truncates, so 99.9 is reported as 99.
            float percentage = 100f * bytesDownloaded / expectedSize;
            handler.sendMessage( handler.obtainMessage(DOWNLOAD_PROGRESSING, (int)percentage, 0) );
        }
        
        @Override
        public void downloadFinishedSuccessfully() throws Exception
        {
            // Closing flushes the buffer, so destFile.length() below counts every received byte.
            os.close();
            os = null;
            
            // Make sure we downloaded the file completely.
            long fileSize = destFile.length();
            // A file of the wrong size is reported by throwing instead of sending
            // DOWNLOAD_FINISHED, so the version is not saved.
            if( fileSize != expectedSize )
            {
                String msg = "Downloaded file is " + fileSize + " bytes but " + expectedSize + " bytes expected.";
                throw new RuntimeException( msg );
            }

            Log.i("Installer", "Download finished successfully");
            // An explicit 100 comes before FINISHED because truncated progress may have stopped
            // below 100.
            handler.sendMessage( handler.obtainMessage(DOWNLOAD_PROGRESSING, 100, 0) );
            handler.sendMessage( handler.obtainMessage(DOWNLOAD_FINISHED) );
        }
        
        @Override
        public void downloadFailed( Exception exception )
        {
            try
            {
                Log.w("Installer", "Download failed", exception);
                handler.sendMessage( handler.obtainMessage(DOWNLOAD_FAILED) );
            }
            finally
            {
                // In finally so that the stream is closed and the partial file deleted even if
                // logging or sending throws.
                endAndDelete();
            }
        }
        
        @Override
        public void downloadCancelled()
        {
            try
            {
                Log.w("Installer", "Download cancelled");
                handler.sendMessage( handler.obtainMessage(DOWNLOAD_CANCELED) );
            }
            finally
            {
                endAndDelete();
            }
        }
        
        /**
         * Sets os to null after closing, so a second call only re-checks the file; close errors
         * are ignored because the file is deleted anyway.
         */
        private void endAndDelete()
        {
            if( os != null )
            {
                // Try to close the file but we cannot really do much
                // if it happens to fail
                try
                {
                    os.close();
                }
                catch( IOException ex ) {}
                os = null;
            }
            if( destFile.exists() )
                destFile.delete();
        }
    }
    
    protected abstract int getDesiredGameDataVersion();
    
    /**
     * Bound to the activity that created it, so each callback runs on the instance that currently
     * owns the queue.
     */
    private Handler.Callback uiThreadCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage( Message msg )
        {
            switch( msg.what )
            {
            case DOWNLOAD_STARTED:
                InstallerBaseActivity.this.onDownloadStarted();
                break;
            case DOWNLOAD_FINISHED:
                // The version is saved before onGameCanStart, so the next launch takes the
                // up-to-date path.
                InstallerBaseActivity.this.saveInstalledGameDataVersion( getDesiredGameDataVersion() );
                InstallerBaseActivity.this.onGameCanStart();
                break;
            case DOWNLOAD_PROGRESSING:
                InstallerBaseActivity.this.onDownloadProgressUpdated(msg.arg1);
                break;
            case DOWNLOAD_CANCELED:
                InstallerBaseActivity.this.onDownloadCanceled();
                break;
            case DOWNLOAD_FAILED:
                InstallerBaseActivity.this.onDownloadFailed();
                break;
            }
            return true;
        }
    };
    
    private static String getLocalGameDataApkFilename()
    {
        return "gameData.apk";
    }
    
    /**
     * The game data path, also when a game activity is restored in a new process
     * before any installer activity has set it.
     */
    public static String getGameDataLocalPath( Context context )
    {
        // Computes the same path as onCreate when no installer activity has run in this process
        // yet, and caches it in the static field.
        if( GAME_DATA_LOCAL_PATH == null )
            GAME_DATA_LOCAL_PATH = InstallerUtils.getAppExternalStoragePath(context) + "/" + getLocalGameDataApkFilename();
        return GAME_DATA_LOCAL_PATH;
    }

}
