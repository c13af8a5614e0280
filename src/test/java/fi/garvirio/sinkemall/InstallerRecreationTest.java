/*
 * Checks that a download whose events all happen while no installer activity exists is not lost. A
 * new installer must still start the game and show 100. The server holds its answer on release, so
 * the first activity can be destroyed before any byte is sent.
 */
package fi.garvirio.sinkemall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;

import fi.garvirio.sinkemall.premium.R;

import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class InstallerRecreationTest extends InstallerTestSupport
{
    @Test
    public void aRecreatedInstallerGetsTheDownloadsMessagesInOrder() throws Exception
    {
        serve( exchange ->
        {
            try
            {
                // Blocks until the test counts release down. tearDown also counts it down, so a
                // failing test leaves no handler waiting.
                release.await();
            }
            catch( InterruptedException ex ) {}
            exchange.sendResponseHeaders( 200, 30000 );
            try( OutputStream body = exchange.getResponseBody() )
            {
                body.write( new byte[30000] );
            }
        } );
        ActivityController<InstallerActivity> first = start( InstallerActivity.class );
        first.get().findViewById( R.id.installerBtnOk ).performClick();

        // The whole download happens while no installer activity exists.
        destroy( first );
        release.countDown();
        // Joining and then idling makes sure everything the thread posted to the main looper has
        // run before the new installer starts.
        joinDownloadThread();
        shadowOf( Looper.getMainLooper() ).idle();

        InstallerActivity installer = startInstaller();
        idleUntil( installer::isFinishing );
        assertGameStarted( installer );
        assertEquals( 100, ((ProgressBar) installer.findViewById( R.id.installerProgressBar )).getProgress() );
    }
}
