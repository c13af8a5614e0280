/*
 * Shared Robolectric setup for the installer and game tests. Storage is marked mounted before each
 * test. serve stores its server's URL where InstallerActivity reads it, and start records every
 * activity it builds so tearDown can destroy them. The main looper runs only when idled, so
 * idleUntil alternates idling with checks while the real download thread works.
 */
package fi.garvirio.sinkemall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talrador.installer.InstallerBaseActivity;
import com.talrador.installer.InstallerUtils;

import fi.garvirio.sinkemall.premium.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the installer as the launcher does, serves game data from 127.0.0.1 and waits for the
 * download thread. InstallerBaseActivity keeps its download in statics, so each test class that
 * downloads runs in a JVM of its own (surefire reuseForks=false).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class InstallerTestSupport
{
    /**
     * A new latch for each test, since JUnit makes a new instance per test method.
     */
    protected final CountDownLatch release = new CountDownLatch( 1 );
    /**
     * Every controller made by start(), so that tearDown can destroy any activity still alive.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private HttpServer server;

    @Before
    public void mountStorage()
    {
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
    }

    @After
    public void tearDown()
    {
        // Activities are destroyed before the server stops and before release is counted down.
        for( ActivityController<? extends Activity> controller : controllers )
            destroy( controller );
        release.countDown();
        if( server != null )
            server.stop( 0 );
    }

    protected static SharedPreferences prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences( InstallerBaseActivity.PREFS_APP_SETTINGS, Context.MODE_PRIVATE );
    }

    protected void serve( HttpHandler handler ) throws Exception
    {
        // Port 0 lets the system choose a free port, which is then read back from getAddress. A
        // backlog of 0 uses the system default.
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/gameData.apk", handler );
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gameData.apk";
        // commit writes synchronously, so the URL is stored before the installer that starts next
        // reads it.
        prefs().edit().putString( InstallerActivity.PREFS_GAME_DATA_URL, url ).commit();
    }

    protected <T extends Activity> ActivityController<T> start( Class<T> activityClass )
    {
        // setup runs create, start, postCreate, resume and visible, so the activity is fully shown
        // when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity( activityClass ).setup();
        controllers.add( controller );
        return controller;
    }

    protected InstallerActivity startInstaller()
    {
        return start( InstallerActivity.class ).get();
    }

    protected static void destroy( ActivityController<? extends Activity> controller )
    {
        // Goes through pause, stop and destroy in lifecycle order. The check makes a second call,
        // such as the one in tearDown, do nothing.
        if( !controller.get().isDestroyed() )
            controller.pause().stop().destroy();
    }

    /** Saves the wanted version and writes the game data, then starts the installer. */
    protected InstallerActivity startInstallerUpToDate() throws Exception
    {
        installGameData();
        return startInstaller();
    }

    protected static void installGameData() throws Exception
    {
        // Uses the folder from getAppExternalStoragePath with the name gameData.apk, where the
        // tests expect the installer to look. mkdirs is needed because the folder is missing in a
        // fresh environment.
        File gameData = new File( InstallerUtils.getAppExternalStoragePath( RuntimeEnvironment.getApplication() ), "gameData.apk" );
        gameData.getParentFile().mkdirs();
        Files.write( gameData.toPath(), new byte[] { 1, 2, 3 } );
        // The activity is built but not set up, so only its version is read and no installer code
        // runs.
        int version = Robolectric.buildActivity( InstallerActivity.class ).get().getDesiredGameDataVersion();
        prefs().edit().putInt( InstallerBaseActivity.PREFS_GAME_DATA_INSTALLED_VERSION, version ).commit();
    }

    protected static void idleUntil( BooleanSupplier condition ) throws InterruptedException
    {
        // Ten-second limit. Each pass idles the main looper first, so posted callbacks have run
        // before the condition is checked.
        long deadline = System.currentTimeMillis() + 10000;
        while( true )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            if( condition.getAsBoolean() )
                return;
            // Fails only once a check after the deadline still finds the condition false.
            assertTrue( "timed out", System.currentTimeMillis() < deadline );
            Thread.sleep( 10 );
        }
    }

    protected static void joinDownloadThread() throws InterruptedException
    {
        // Finds the thread by the name that AsyncHttpDownload gives it, so no reference to the
        // downloader is needed. Returns at once if no such thread is alive.
        for( Thread thread : Thread.getAllStackTraces().keySet() )
            if( thread.getName().equals( "AsyncHttpDownload" ) )
                thread.join();
    }

    protected static String message( Activity installer )
    {
        return ((TextView) installer.findViewById( R.id.installerMsgTxtView )).getText().toString();
    }

    protected static void assertGameStarted( Activity installer )
    {
        // The next intent the installer started. It is null if nothing was started, and the
        // following line then fails.
        Intent started = shadowOf( installer ).getNextStartedActivity();
        assertEquals( UnityActivity.class.getName(), started.getComponent().getClassName() );
        assertTrue( installer.isFinishing() );
    }
}
