/*
 * Builds the app's data folder path on external storage, creates that folder, and checks whether
 * the storage is mounted. setupAppGameDataPath uses the same path that getAppExternalStoragePath
 * returns, so the folder it creates and the path callers read always agree.
 */
package com.talrador.installer;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class InstallerUtils
{
    /**
     * Creates the app's folder on external storage if it is missing.
     */
    public static void setupAppGameDataPath( Activity activity )
    {
        File path = new File( getAppExternalStoragePath( activity ) );
        // An existing folder is left untouched; mkdirs also creates any missing parent folders.
        if( !path.exists() )
            path.mkdirs();
    }
    
    public static String getAppExternalStoragePath( Context context )
    {
        // For a package named a.b, the result is the external storage root followed by
        // /Android/data/a.b.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName();
    }
    
    public static boolean isExternalStorageAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
    }
}
