package com.evsatro.common.tools.zip;

import java.util.List;

/**
 * Steel zip compresses and decompresses a file.
 * Steel zip interface.
 **/
public interface SteelZip {
    /**
     * Sets the zip compression level.
     *
     * @param level The compression level (0-9).
     */
    void setLevel(int level);

    /**
     * Gets the zip compression level.
     *
     * @return Returns compression level (0-9).
     */
    int getLevel();

    /**
     * Sets the zip file buffer size.
     *
     * @param buffer buffer size.
     */
    void setBufferSize(int buffer);

    /**
     * Gets the zip file buffer size.
     *
     * @return Returns buffer size.
     */
    int getBufferSize();

    /**
     * Whether the setting is CRC verification.
     */
    void setCrcZip();

    /**
     * Turns CRC verification on or off; setCrcZip() is the shorthand for passing true.
     */
    void setCrcZip(boolean crc);

    boolean isCrcZip();

    /**
     * Compresses sourcePath into the archive at zipPath, throwing SteelZipException on failure.
     */
    void zip(String sourcePath, String zipPath) throws SteelZipException;

    /**
     * Same as the two-argument zip, with rootName as an extra naming argument.
     */
    void zip(String sourcePath, String zipPath, String rootName) throws SteelZipException;

    /**
     * Decompress the zip file into the specified directory.
     *
     * @param zipPath     zip file
     * @param outputPath  The output directory
     */
    void unZip(String zipPath, String outputPath) throws SteelZipException;

    /**
     * Decompression restricted to the entries named in fileList.
     */
    void unZip(String zipPath, List<String> fileList) throws SteelZipException;

    /**
     * Like the list variant above, with an explicit output directory.
     */
    void unZip(String zipPath, List<String> fileList, String outpath) throws SteelZipException;

    /**
     * Decompression with no output directory argument.
     */
    void unZip(String zipPath) throws SteelZipException;

    /**
     * Compresses several source paths into one archive under rootName.
     */
    void zip(List<String> sourcePathList, String zipPath, String rootName) throws SteelZipException;
}
