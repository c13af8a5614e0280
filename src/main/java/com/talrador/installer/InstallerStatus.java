/*
 * Possible results of the installer's start-up check; InstallerBaseActivity.onCreate assigns only
 * the first three.
 */
package com.talrador.installer;

public enum InstallerStatus
{
    GAME_DATA_MUST_BE_DOWNLOADED,
    
    /**
     * This means that we should launch the game immediately
     */
    GAME_DATA_UP_TO_DATE,
    
    /**
     * External storage is not available.
     */
    EXTERNAL_STORAGE_CANT_READ,
    
    /**
     * External storage cannot be written to.
     */
    EXTERNAL_STORAGE_CANT_WRITE
}
