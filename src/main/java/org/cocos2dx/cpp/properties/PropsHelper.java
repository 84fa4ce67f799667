/*
 * Reads java.util.Properties from a plain file or from an entry inside a zip archive, and writes
 * them back into an archive. Both readers parse the source twice, first in the XML properties
 * format and then as key=value text, and keep the XML result when it is non-empty, else the text
 * result. Read failures are logged and yield an empty Properties object rather than an exception,
 * so callers only need an isEmpty check.
 */
package org.cocos2dx.cpp.properties;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class PropsHelper {
	private static final String TAG = PropsHelper.class.getSimpleName();
	
	/**
	 * Returns an empty set for a null file, a missing file, or content that neither parser
	 * accepts. For a file holding a=1, loadFromXML throws InvalidPropertiesFormatException, which
	 * is ignored, and the second pass returns {a=1}.
	 */
	public static Properties loadPropertiesFromFile(File paramsFile) {
		InputStream paramsStream;
		Properties loadedProperties = new Properties();
		Properties loadedPropertiesXML = new Properties();
		Properties loadedPropertiesDefault = new Properties();
		
		if (paramsFile == null) {
			return loadedProperties;
		}
		
		// Try XML format first, then plain key=value pairs
		try {
			
			paramsStream = new FileInputStream(paramsFile);
			try {
				loadedPropertiesXML.loadFromXML(paramsStream);
			} finally {
				paramsStream.close();
			}
		} catch (InvalidPropertiesFormatException e) {
		} catch (FileNotFoundException e) {
			Log.w(TAG, "Failed to load properties from file : Properties file not found");
			return loadedProperties;
		} catch (IOException e) {
		}		
		
		
		try {	
			// A fresh stream is opened because the first pass has already consumed and closed the
			// previous one.
			paramsStream = new FileInputStream(paramsFile);
			loadedPropertiesDefault.load(paramsStream);
			paramsStream.close();
		} catch (FileNotFoundException e) {
			Log.w(TAG, "Failed to load properties from file : Properties file not found");
			return loadedProperties;
		} catch (IOException e) {
		}
		
		if (loadedPropertiesXML.isEmpty() && loadedPropertiesDefault.isEmpty()) {
			Log.w(TAG, "Failed to load properties from file : Invalid properties format or empty");
			return loadedProperties;
		} else if (!loadedPropertiesXML.isEmpty()) {
			loadedProperties = loadedPropertiesXML;
		} else {
			loadedProperties = loadedPropertiesDefault;
		}
		
		Log.d(TAG, "Properties successfully loaded");
		return loadedProperties;
	}
	
	
	/**
	 * apkPath names the archive and relPath the entry inside it; any failure, from an unreadable
	 * archive to a missing or empty entry, leaves the returned set empty.
	 */
	public static Properties loadPropertiesFromZip(String apkPath, String relPath) {
		Properties loadedProperties = new Properties();
		Properties loadedPropertiesXML = new Properties();
		Properties loadedPropertiesDefault = new Properties();
		ZipFile zipFile;
		InputStream paramsStream;
		
		try {			
			zipFile = new ZipFile(new File(apkPath));
					
			try {
				ZipEntry zipEntry = zipFile.getEntry(relPath);
				if (zipEntry == null) {
					zipFile.close();
					// Thrown only to reach the shared not-found handler below; the archive is
					// closed again after that handler.
					throw new FileNotFoundException();
				}
				
				try {				
					paramsStream = zipFile.getInputStream(zipEntry);
					loadedPropertiesXML.loadFromXML(paramsStream);
					paramsStream.close();
				} catch (InvalidPropertiesFormatException e) {
				} catch (IOException e) {
				}
				
				try {				
					// getInputStream is called again so the text pass starts at the entry's first
					// byte.
					paramsStream = zipFile.getInputStream(zipEntry);
					loadedPropertiesDefault.load(paramsStream);
					paramsStream.close();
				} catch (IOException e) {
				}
				
				if (loadedPropertiesXML.isEmpty() && loadedPropertiesDefault.isEmpty()) {
					zipFile.close();
					throw new InvalidPropertiesFormatException("Invalid properties format or empty");
				} else if (!loadedPropertiesXML.isEmpty()) {
					loadedProperties = loadedPropertiesXML;
				} else {
					loadedProperties = loadedPropertiesDefault;
				}
				
				Log.d(TAG, "Properties successfully loaded");
				
			} catch (FileNotFoundException e) {
				Log.w(TAG, "Failed to load properties from file : Properties file not found");
			}
			catch (InvalidPropertiesFormatException e)
			{
				Log.w(TAG, "Failed to load properties from file : Invalid properties format or empty");
			}
			
			zipFile.close();
			
		} catch (ZipException e) {
			Log.w(TAG, "Failed access zipFile : ZipException occured");
			e.printStackTrace();
		} catch (IOException e) {
			Log.w(TAG, "Failed access zipFile : IOException occured");
			e.printStackTrace();
		}
		
		return loadedProperties;
	}
	
	
	/**
	 * Rewrites the archive by moving it to a temp file and copying every entry back, except the
	 * props entry, which is replaced by the given props. Returns false if the move or any IO step
	 * fails; after a failed copy the streams are closed and the archive is moved back.
	 */
	public static boolean storePropertiesToZip(File zipFile, String storedFilePath, Properties props) {		
		File tempFile = null;
		ZipInputStream zin = null;
		ZipOutputStream zout = null;
		try {
			// The temp file is created to get a unique name, then deleted so that renameTo moves
			// the archive onto a free path.
			tempFile = File.createTempFile(zipFile.getName(), null);
			tempFile.delete();
			if (!zipFile.renameTo(tempFile))
			{
				Log.w(TAG, "Moving to temp file failed");
				return false;
			}
			
			byte[] buf = new byte[1024];
			zin = new ZipInputStream(new FileInputStream(tempFile));
			zout = new ZipOutputStream(new FileOutputStream(zipFile));
			ZipEntry entry = zin.getNextEntry();
			
			boolean propsUpdated = false;
			while (entry != null) {
				String name = entry.getName();
				
				// The name match ignores case, but the replacement entry takes storedFilePath's
				// spelling; the old entry's bytes are never read, because getNextEntry skips past
				// them.
				if (name.equalsIgnoreCase(storedFilePath)) { // props file found
					Log.d(TAG, "Props file found, updating");
					zout.putNextEntry(new ZipEntry(storedFilePath));
					// Properties.store leaves the stream open, so the entry can still be closed
					// and further entries written after it.
					props.store(zout, null);
					zout.closeEntry(); // Entry can be closed without checking properties.isEmpty - default properties will be saved even there are no previously saved props
					
					propsUpdated = true;
				} else {				
					// Only the name is carried over, so the copied entry is written with the
					// output stream's default compression and freshly computed sizes.
					zout.putNextEntry(new ZipEntry(entry.getName()));
					
					// Transfer bytes from the ZIP file to the output file
					int len;
					while ((len = zin.read(buf)) > 0) {
						zout.write(buf, 0, len);
					}
					zout.closeEntry();
				}
				
				entry = zin.getNextEntry();
			}
			
			// An archive with no props entry gets one appended at the end, so the call also
			// creates the entry when it is absent.
			if (!propsUpdated) {
				Log.d(TAG, "No props file found, writing new props file");
				zout.putNextEntry(new ZipEntry(storedFilePath));
				props.store(zout, null);
				zout.closeEntry();
			}
			
			// Close streams; the original goes only once the new archive is whole
			zin.close();
			zout.close();
			tempFile.delete();

			return true;
		} catch (IOException e) {
			Log.w(TAG, "Error while storing poperties");
			try {
				if (zin != null) zin.close();
			} catch (IOException e1) {
			}
			try {
				if (zout != null) zout.close();
			} catch (IOException e1) {
			}
			if (tempFile != null && tempFile.exists()) {
				tempFile.renameTo(zipFile);
			}
		}
		
		return false;
	}
}
