package com.evsatro.common.tools.zip;

/**
 * Steel Zip abstract operation
 * zip is the archive compression file format
 **/
public abstract class SteelZipAbstract implements SteelZip {
    /**
     * Default buffer size for a buffered stream (10 KB).
     */
    private static final int BUFFERED_SIZE = 10240;

    /**
     * The highest compression level (level 9), also the default.
     */
    private static final int LEVEL_9 = 9;

    /**
     * The lowest compression level (level 0).
     */
    private static final int LEVEL_0 = 0;

    /**
     * The default zipCompressionLevel settings (level 9).
     */
    private int zipCompressionLevel = LEVEL_9;

    /**
     * buffer size for the file.
     */
    private int bufferSize = BUFFERED_SIZE;

    /**
     * Whether to verify the data of the file using a crc.
     */
    private boolean isCrc = true;

    @Override
    public void setLevel(int level) {
        // Rejects anything outside 0 to 9, so zipCompressionLevel always stays in that range; the
        // default of 9 already satisfies it.
        if (level < LEVEL_0 || level > LEVEL_9) {
            // This is an unchecked exception, not SteelZipException, so callers of setLevel are
            // not forced to catch it.
            throw new UnsupportedOperationException("Set zip level '"
                    + level + "' failed. Set level scope " + LEVEL_0 + " to " + LEVEL_9 + ".");
        }
        this.zipCompressionLevel = level;
    }

    @Override
    public int getLevel() {
        return this.zipCompressionLevel;
    }

    @Override
    public void setBufferSize(int buffer) {
        // Unlike setLevel, no range check is made here, so zero or negative sizes are stored as
        // given.
        this.bufferSize = buffer;
    }

    @Override
    public int getBufferSize() {
        return this.bufferSize;
    }

    @Override
    public void setCrcZip() {
        // Enabling CRC is the default state already, so this only matters after setCrcZip(false).
        setCrcZip(true);
    }

    @Override
    public void setCrcZip(boolean crc) {
        this.isCrc = crc;
    }

    @Override
    public boolean isCrcZip() {
        return this.isCrc;
    }
}
