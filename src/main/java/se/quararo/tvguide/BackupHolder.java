/*
 * Holds a backup object together with a separately assigned public name.
 */
package se.quararo.tvguide;

public final class BackupHolder {
	public String name;
	final MyBackupPro backup;

	public BackupHolder(MyBackupPro bkp) {
		backup = bkp;
	}
}
