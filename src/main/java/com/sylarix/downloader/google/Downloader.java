package com.sylarix.downloader.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;
import java.util.Vector;

/**
 * Static helpers that check for and list the expansion files, plus the download service and alarm
 * receiver that use the key and salt set here.
 */
public class Downloader {
	public static class AlarmReciever extends BroadcastReceiver 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	try 
	    	{
				// The service schedules this alarm. The download service is restarted only if the
				// download still has to run.
				DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, Service.class);
			} 
	    	catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}
	    }
	}

	public static class Service extends DownloaderService {
		@Override
		public String getPublicKey() {
			// Returns whatever setPublicKey last stored. It is null until setPublicKey is called,
			// so call it before the service starts.
			return base64EncodedPublicKey;
		}

		@Override
		public byte[] getSALT() {
			return salt;
		}

		@Override
		public String getAlarmReceiverClassName() {
			// Must name the receiver declared above so the service's alarms reach AlarmReciever.
			return AlarmReciever.class.getName();
		}
	}
	
	// Generate your own 20 random bytes, and put them here.
	private static byte[] salt = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	private static String base64EncodedPublicKey;
	
	public static void setPublicKey(final String publicKey) {
		base64EncodedPublicKey = publicKey;
	}
	
	public static void setSalt(final byte[] salt) {
		// Stores the caller's array reference, so later changes to that array show up in getSALT.
		Downloader.salt = salt;
	}
	
	/**
	 * This helper class is used to pass information about the expansion files to
	 * the downloader.
	 */
	public static class ExpansionFile implements Parcelable {
		/**
		 * The version code of the file in question.
		 */
		public final int version;
		/**
		 * The size of the file.
		 */
		public final long size;

		/**
		 * @param fileVersion the version of this expansion file
		 * @param fileSize the expected size of this expansion file
		 */
		public ExpansionFile(final int fileVersion, final long fileSize) {
			version = fileVersion;
			size = fileSize;
		}

		/**
		 * Fields must be read in the order writeToParcel writes them: the int version, then the
		 * long size.
		 */
		private ExpansionFile(Parcel in) {
			version = in.readInt();
			size = in.readLong();
		}
		
		public static final Parcelable.Creator<ExpansionFile> CREATOR = new Parcelable.Creator<ExpansionFile>() {
			public ExpansionFile createFromParcel(final Parcel in) {
				return new ExpansionFile(in);
			}

			public ExpansionFile[] newArray(final int size) {
				return new ExpansionFile[size];
			}
		};

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(final Parcel dest, int flags) {
			dest.writeInt(version);
			dest.writeLong(size);
		}
	}
	
	private Downloader() {
	}

	public static boolean expansionFilesDelivered(final Context context, final int mainVersion, final long mainSize) {
		// A patch version and size of 0 mean no patch file is checked.
		return expansionFilesDelivered(context, mainVersion, mainSize, 0, 0);
	}
	
	public static boolean expansionFilesDelivered(final Context context, final int mainVersion, final long mainSize, final int patchVersion, final long patchSize) {
		ExpansionFile mainExpansionFile = new ExpansionFile(mainVersion, mainSize);
		// A patch is checked only when both its version and size are positive. Otherwise only the
		// main file counts.
		ExpansionFile patchExpansionFile = (patchVersion > 0 && patchSize > 0) ? new ExpansionFile(patchVersion, patchSize) : null;
		return expansionFilesDelivered(context, mainExpansionFile, patchExpansionFile);
	}
	
	/**
	 * Returns false when the main file is null, missing or not its expected size. A null patch
	 * counts as not required.
	 */
	public static boolean expansionFilesDelivered(final Context context, final ExpansionFile mainExpansionFile, final ExpansionFile patchExpansionFile) {
		if (mainExpansionFile == null)
			return false;
		String mainFileName = Helpers.getExpansionAPKFileName(context, true, mainExpansionFile.version);
		Log.d("Downloader", "mainFilename = " + mainFileName);
		if (!Helpers.doesFileExist(context, mainFileName, mainExpansionFile.size, false))
			return false;
		if (patchExpansionFile == null)
			return true;
		String patchFileName = Helpers.getExpansionAPKFileName(context, false, patchExpansionFile.version);
		return Helpers.doesFileExist(context, patchFileName, patchExpansionFile.size, false);
	}
	
	/**
	 * Generate a list of the expansion files that exist in the OBB folder on external storage.
	 * @param context The Context for checking and retrieving data
	 * @param mainVersion The version of main expansion file. Pass 0 if main expansion file is not necessary
	 * @param patchVersion The version of patch expansion file. Pass 0 if patch expansion file is not necessary
	 * @return The paths of the existing main and patch expansion files, in that order. Files that are
	 * missing are left out; the array is empty if external storage is not mounted.
	 */
	public static String [] getExpansionFiles(final Context context, int mainVersion, int patchVersion) {
		Vector<String> expansionFileVector = new Vector<String>();
		// The do/while(false) lets each failed check break out to the common return with whatever
		// was collected so far.
		do {
			final String ext = Environment.getExternalStorageState();
			if(!ext.equals(Environment.MEDIA_MOUNTED))
				break;
			final String pkg = context.getPackageName();
			final String root = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + pkg;
			final File obb = new File(root);
			if (!obb.exists())
				break;
			
			// main expansion file
			if (mainVersion > 0) {
				// For mainVersion 3 this gives "main.3.<pkg>.obb" inside <external
				// storage>/Android/obb/<pkg>.
				final String mainPath = obb + File.separator + "main." + mainVersion + "." + pkg + ".obb";
				final File file = new File(mainPath);
				// Only regular files are listed. A directory with the same name is skipped.
				if (file.isFile()) {
					expansionFileVector.add(mainPath);
				}
			}

			// patch expansion file
			if (patchVersion > 0) {
				final String patchPath = obb + File.separator + "patch." + patchVersion + "." + pkg + ".obb";
				final File file = new File(patchPath);
				if (file.isFile()) {
					expansionFileVector.add(patchPath);
				}
			}
		} while (false);

		String [] result = new String [expansionFileVector.size()];
		expansionFileVector.toArray(result);
		return result;
	}

}
