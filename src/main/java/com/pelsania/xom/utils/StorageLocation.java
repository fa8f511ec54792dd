package com.pelsania.xom.utils;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

/**
 * This class represents a storage location (volume).
 *
 */
public class StorageLocation {
    @SuppressWarnings("unused")
    @Inject StorageUtils _storageUtils;

    @SuppressWarnings("unused")
    @Inject
    FileUtils _fileUtils;

    private final boolean _isInternal;
    private final File _file;
    private String _volumeId = null;
    private Long _totalBytes = null;

    /**
     * Initialize object at the given file
     * @param file
     */
	StorageLocation(File file) throws IOException {
        // Injection must run first because _fileUtils is used below in this constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (file == null) {
            throw new NullPointerException("file must not be null");
        }

        _file = file;

        // a StorageLocation is internal if it is the app's default external files directory
        _isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));

        // ensure the file provided for creation is a directory and create it, if it doesn't already exist
        _fileUtils.ensureDirExists(file);

        // Only external locations get a persisted volume id and a .nomedia marker.
        if (!_isInternal) {
            boolean ok = true;

            // file holding the volume id
            File volumeIdFile = _fileUtils.createFile(file, ".volumeid");

            // A missing file sets ok false, so a new id is generated and written.
            ok = ok && volumeIdFile.exists();

            String volumeIdFileIdentifier = null;
            byte []volumeIdFileBytes;

            // attempt to read existing ID
            if (ok) {
                try {
                    // Only the first line is used as the id; null means empty, which also triggers
                    // regeneration.
                    volumeIdFileIdentifier = _fileUtils.readFirstLine(volumeIdFile, Charsets.UTF_8);

                    if (volumeIdFileIdentifier == null) {
                        ok = false;
                    }
                    else {
                        _volumeId = volumeIdFileIdentifier;
                    }
                }
                catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
                    ok = false;
                }
            }

            if (!ok) {
                // generate a new ID
                String uuid = UUID.randomUUID().toString();

                try {
                    volumeIdFileBytes = uuid.getBytes(Charsets.UTF_8);
                    // On write failure the IOException propagates and the object is never created.
                    _fileUtils.write(volumeIdFileBytes, volumeIdFile);

                    _volumeId = uuid;
                }
                catch (IOException e ) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
                    throw e;
                }
            }

            // .nomedia keeps media scanners from indexing files in this directory.
            File noMediaFile = _fileUtils.createFile(file, ".nomedia");

            if (!noMediaFile.exists()) {
                try {
                    _fileUtils.touch(noMediaFile);
                }
                catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
                    throw e;
                }
            }
        }
        else {
            // volume id for internal storage location is hard coded
            _volumeId = "internal";
        }
	}

    /**
     * Initialize object with the given volumeId and no associated file
     * @param volumeId
     */
    StorageLocation(String volumeId, long totalBytes) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _volumeId = volumeId;
        // Stored now, so getTotalBytes never consults a file for this instance.
        _totalBytes = totalBytes;
        _isInternal = false;
        // With no file, getFreeBytes returns 0 and canWrite passes null to canWriteCompat.
        _file = null;
    }

    /**
     * Checks whether this storage location can be written to.
     */
    public boolean canWrite() {
        if (_fileUtils.canWriteCompat(_file)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the volume id for this storage location.
     */
    public String getVolumeId() {
        return _volumeId;
    }

    /**
     * Returns the total bytes available on this storage location.  If not available,
     * returns 0.
     * @return total bytes
     */
    public long getTotalBytes() {
        if (_totalBytes == null) {
            // Cached after the first call; later changes to the volume size are not seen.
            _totalBytes = (_file == null) ? 0 : _file.getTotalSpace();
        }

        return _totalBytes;
    }

    /**
     * Returns the free bytes on this storage location.  If not available, returns 0.
     * @return free bytes
     */
    public long getFreeBytes() {
        // Not cached, unlike total bytes, so each call reflects current free space.
        return (_file == null) ? 0 : _file.getUsableSpace();
    }

    /**
     * Returns whether the storage location is internal
     * @return true if internal, false otherwise
     */
    public boolean isInternal() {
        return _isInternal;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals so equal locations hash alike.
        return Objects.hashCode(_file, _volumeId);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StorageLocation)) {
            return false;
        }

        StorageLocation loc = (StorageLocation) obj;

        return Objects.equal(this._file, loc._file) &&
                Objects.equal(this._volumeId, loc._volumeId);
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add("file", _file).add("volumedId", _volumeId);

        return toStringHelper.toString();
    }
}
