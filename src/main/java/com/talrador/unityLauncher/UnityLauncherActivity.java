/*
 * Unity player activity that reports the installer's downloaded game data file as its package code
 * path.
 */
package com.talrador.unityLauncher;

import android.os.Bundle;
import android.util.Log;

import com.talrador.installer.InstallerBaseActivity;
import com.unity3d.player.UnityPlayerActivity;

public class UnityLauncherActivity extends UnityPlayerActivity
{

    /** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        Log.v("SEA", "UnityLauncherActivity: onCreate()");
    }

    /**
     * Returns the external game data archive path instead of the installed package path, and
     * computes it if needed.
     */
    @Override
    public String getPackageCodePath()
    {
        Log.v("SEA", "UnityLauncherActivity: getPackageCodePath()");
        return InstallerBaseActivity.getGameDataLocalPath( this );
    }

}
