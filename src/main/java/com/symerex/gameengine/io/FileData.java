package com.symerex.gameengine.io;

/**
 * Holds the format tag that opens every level file.
 */
public class FileData
{
    // File begins with 4 bytes describing the file format:
    public static final String FILETYPE_ASCII = "asci";
    public static final String FILETYPE_BINARY = "bina";
    /**
     * Both tags must have the same length, because the header read uses this length for either
     * one.
     */
    public static final int FILETYPE_LENGTH = FILETYPE_ASCII.length();

}
