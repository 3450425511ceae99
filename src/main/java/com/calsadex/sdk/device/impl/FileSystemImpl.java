package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.FileSystem;

/**
 * FileSystem handle built by DeviceManagerImpl; no FileSystem operation is used, so no binder is
 * taken.
 */
public class FileSystemImpl extends FileSystem {
    private DeviceManagerImpl mHolder;

    public FileSystemImpl(DeviceManagerImpl holder) {
        // mType comes from the FileSystem constructor, which runs before this body.
        mHolder = holder;
    }
}
