/*
 * Checks the full successful path. A click on Start downloads 200000 random bytes from the local
 * server, the stored file must match them byte for byte, the wanted version must be saved, and the
 * game must start.
 */
package fi.garvirio.sinkemall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;

import com.talrador.installer.InstallerBaseActivity;

import fi.garvirio.sinkemall.premium.R;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Test;

public class InstallerDownloadTest extends InstallerTestSupport
{
    @Test
    public void startDownloadsTheGameDataAndStartsTheGame() throws Exception
    {
        byte[] gameData = new byte[200000];
        // The fixed seed 7 gives the same bytes on every run, so a failure can be repeated.
        new Random( 7 ).nextBytes( gameData );
        serve( exchange ->
        {
            exchange.sendResponseHeaders( 200, gameData.length );
            try( OutputStream body = exchange.getResponseBody() )
            {
                body.write( gameData );
            }
        } );
        InstallerActivity installer = startInstaller();
        assertEquals( installer.getString( R.string.installer_download_allow ), message( installer ) );

        installer.findViewById( R.id.installerBtnOk ).performClick();
        // isFinishing turns true when onGameCanStart finishes the installer, the last step of a
        // good download.
        idleUntil( installer::isFinishing );

        assertGameStarted( installer );
        assertArrayEquals( gameData, Files.readAllBytes( Paths.get( InstallerBaseActivity.GAME_DATA_LOCAL_PATH ) ) );
        // The default 0 stands for nothing saved and can never equal the wanted version 1.
        assertEquals( installer.getDesiredGameDataVersion(), prefs().getInt( InstallerBaseActivity.PREFS_GAME_DATA_INSTALLED_VERSION, 0 ) );
        // The last progress update must have been 100, on both the bar and the message.
        assertEquals( 100, ((ProgressBar) installer.findViewById( R.id.installerProgressBar )).getProgress() );
        assertEquals( installer.getString( R.string.installer_download_progress, 100 ), message( installer ) );
    }
}
