/*
 * Creates StorageLocation objects either from a directory or from a volume id and a byte total.
 */
package com.pelsania.xom.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory {

    @Inject public StorageLocationFactory() {
    }

    StorageLocation createStorageLocation(File file) {
        StorageLocation storageLocation = null;

        try {
            // An IOException while preparing the directory, such as failing to write its id or
            // marker file, is caught here, so the caller receives null instead of an exception.
            storageLocation = new StorageLocation(file);
        }
        catch (IOException e) {
        }

        return storageLocation;
    }

    StorageLocation createStorageLocation(String volumeId, long totalBytes) {
        return new StorageLocation(volumeId, totalBytes);
    }
}
