/*
 * Holds a prefix path that concrete resolvers prepend to resource names, and lets their
 * openInputStream run with that prefix switched off. getPath returns the prefix with one separator
 * added, and openDirectInputStream blanks the field for the length of one call.
 */
package com.symerex.openglen.nibbler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseInputStreamResolver  implements InputStreamResolver{
    protected String mPrefixPath = "";

    public void setPath(String path){
        if(path==null)
            throw new IllegalArgumentException("Path is null.");

        if(path.endsWith("/") || path.endsWith("\\"))
            throw new IllegalArgumentException("Path should not include ending file separator.");

        mPrefixPath = path;
    }

    public String getPath(){
        // An empty prefix stays empty so callers can always concatenate; "lvl" becomes "lvl/" on
        // Unix.
        return (mPrefixPath.length()==0) ? mPrefixPath : mPrefixPath + File.separator;
    }

    public InputStream openDirectInputStream(String path) throws IOException{
        //deactivate the use of Prefix path

        String prefixPath = mPrefixPath;
        mPrefixPath = "";

        InputStream is = null;

        try{
            is = openInputStream(path);
        }finally{
            // Restoring in finally keeps the prefix intact even when the open throws.
            mPrefixPath = prefixPath;
        }
        return is;
    }
}
