/*
 * Checks both failure messages against one server. The first request gets a 500 and the second a
 * body cut short. No game data file may be left after either.
 */
package fi.garvirio.sinkemall;

import static org.junit.Assert.assertFalse;

import com.talrador.installer.InstallerBaseActivity;

import fi.garvirio.sinkemall.premium.R;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class InstallerFailureTest extends InstallerTestSupport
{
    @Test
    public void failedDownloadsShowTheFailureKeepNoFileAndStartTriesAgain() throws Exception
    {
        AtomicInteger requests = new AtomicInteger();
        serve( exchange ->
        {
            if( requests.incrementAndGet() == 1 )
            {
                // A length of -1 sends no body, so the failure comes before any data and progress
                // stays at 0.
                exchange.sendResponseHeaders( 500, -1 );
                exchange.close();
                return;
            }
            // Announces more than it sends.
            exchange.sendResponseHeaders( 200, 20000 );
            OutputStream body = exchange.getResponseBody();
            // Only 10000 of the announced 20000 bytes arrive, so progress is above 0 when the
            // closed connection makes the read fail.
            body.write( new byte[10000] );
            body.flush();
            exchange.close();
        } );
        InstallerActivity installer = startInstaller();
        File gameData = new File( InstallerBaseActivity.GAME_DATA_LOCAL_PATH );

        installer.findViewById( R.id.installerBtnOk ).performClick();
        idleUntil( () -> message( installer ).equals( installer.getString( R.string.installer_download_failed_no_progress ) ) );
        assertFalse( gameData.exists() );

        // The same OK button now starts a new try, because askForDownload gave it
        // startDownloadAction again.
        installer.findViewById( R.id.installerBtnOk ).performClick();
        idleUntil( () -> message( installer ).equals( installer.getString( R.string.installer_download_failed_some_progress ) ) );
        // Waits for the download thread to end, so the file check does not race its last steps.
        joinDownloadThread();
        assertFalse( gameData.exists() );
    }
}
