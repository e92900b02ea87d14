/*
 * Contract for opening named resources as streams or file descriptors under a settable path;
 * openDirectInputStream and the DIRECT_PREFIX marker bypass that path.
 */
package com.symerex.openglen.nibbler;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public interface InputStreamResolver {
    public static String DIRECT_PREFIX = "&";
    public void setPath(String path);
    public String getPath();
    public InputStream openInputStream(String resourceName) throws IOException;
    public FileDescriptor openFileDescriptor(String resourceName) throws IOException;
    public InputStream openDirectInputStream(String resourceName) throws IOException;
}
