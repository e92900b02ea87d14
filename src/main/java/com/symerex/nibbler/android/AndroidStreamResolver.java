package com.symerex.nibbler.android;

import android.content.res.AssetManager;

import com.symerex.openglen.nibbler.BaseInputStreamResolver;
import com.symerex.openglen.nibbler.InputStreamResolver;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens resources from the application's assets. Names are resolved below the path set with
 * setPath, e.g. "world1/level1.dat" after setPath("world1"); a name starting with
 * DIRECT_PREFIX is opened without that path.
 */
public class AndroidStreamResolver extends BaseInputStreamResolver implements InputStreamResolver {
	protected AssetManager mAssets;

	public AndroidStreamResolver(AssetManager assets) {
		if (assets == null)
			throw new IllegalArgumentException("AssetManager is null.");

		mAssets = assets;
	}

	/**
	 * Asset streams report their full remaining length in available().
	 */
	public InputStream openInputStream(String resourceName) throws IOException {
		if (resourceName.startsWith(DIRECT_PREFIX))
			return openDirectInputStream(resourceName.substring(DIRECT_PREFIX.length()));

		return mAssets.open(getPath() + resourceName);
	}

	/**
	 * Only assets stored uncompressed can be opened as a file descriptor.
	 */
	public FileDescriptor openFileDescriptor(String resourceName) throws IOException {
		return mAssets.openFd(getPath() + resourceName).getFileDescriptor();
	}
}
