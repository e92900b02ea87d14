/*
 * Resolves resource names from the classpath when the base path is empty, or otherwise from the
 * file system under the base path plus the prefix path. A leading DIRECT_PREFIX is stripped and
 * the prefix path skipped.
 */
package com.symerex.openglen.nibbler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class J2SEInputStreamResolver extends BaseInputStreamResolver implements InputStreamResolver {
    protected String mPath;

    public J2SEInputStreamResolver(String path){
        if(path == null)
            throw new IllegalArgumentException("Path is NULL");

        mPath = path;
        // Adds a trailing separator so mPath + getPath() + name joins cleanly, e.g. "data" becomes
        // "data/" on Unix.
        if(mPath.length()>0 && !mPath.endsWith(File.separator))
            mPath += File.separatorChar;
    }

    public InputStream openInputStream(String resourceName) throws IOException{
        InputStream is;

        // With base "data/" and prefix "lvl", "&x.png" goes to openDirectInputStream, which calls
        // back here with the prefix blanked and opens data/x.png.
        if(resourceName.startsWith(DIRECT_PREFIX)){
          if(mPath.length() == 0){
              is = getClass().getClassLoader().getResourceAsStream(resourceName.substring(DIRECT_PREFIX.length()));
          }
          else
              return openDirectInputStream(resourceName.substring(DIRECT_PREFIX.length()));
        }
        else{
            if(mPath.length() == 0)
                is = getClass().getClassLoader().getResourceAsStream(getPath()+resourceName);
            else
                is = new FileInputStream(mPath + getPath()+resourceName);
        }

        return is;
    }

    public FileDescriptor openFileDescriptor(String resourceName) throws IOException{
        return new FileInputStream(mPath + getPath() + resourceName).getFD();
    }
}
