package com.calsadex.sdk.device;

/**
 * File system handle; the callers use no file system operation.
 */
public abstract class FileSystem extends Device {

    public FileSystem() {
        // Every subclass gets TYPE_FILESYSTEM here, since Java runs this constructor before
        // theirs.
        mType = Device.TYPE_FILESYSTEM;
    }
}
