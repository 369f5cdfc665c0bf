package com.zaltero.gsdk.archive;

import com.zaltero.gsdk.PDFException;

/** This class represents compressed or decompressed data stream. */
public class Archive {
	/**
	 * Zero means no native archive, either never created or already released. Every method but
	 * getHandle then throws 9999.
	 */
	protected long mArchiveHandle = 0;
	
	protected native static int Na_create(Long archive);
    protected native int Na_release(long archive);
    protected native byte[] Na_getData(long archive, Integer ret);
	protected native int Na_loadData(long archive, byte[] data);

    protected Archive(long archive) {
        mArchiveHandle = archive;
    }
    
    /**
     * To get Archive handle, reserved, developer no need to care about it.
     * @return Archive handle
     */
	public long getHandle(){
		return mArchiveHandle;
	}
	
    /**
	 * To create an Archive object.
	 * @return the created Archive object.
	 * @throws PDFException
	 */
	public static Archive create () throws PDFException {
        // Out-parameter: Na_create stores the new handle in this box. The handle is read only
        // after a zero return.
        Long archive = new Long(0);
        int ret = Na_create(archive);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        Archive archiveTmp = new Archive(archive.longValue());
		return archiveTmp;
	}
	
    /** To release the Archive object. */
	public void release () throws PDFException {
        if (0 == mArchiveHandle) throw new PDFException(9999);

        int ret = Na_release(mArchiveHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        // Cleared only after a successful native release, so a failed release keeps the handle. A
        // second release throws 9999.
        mArchiveHandle = 0;
	}
	
    /**
	 * To get data from stream.
	 * @return the data from stream.
	 * @throws PDFException
	 */
	public byte[] getData() throws PDFException {
        if (0 == mArchiveHandle) {
            throw new PDFException(9999);
        }

        Integer ret = new Integer(0);
        byte[] data = Na_getData(mArchiveHandle, ret);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return data;
	}
	
    /**
	 * To load data into stream.
	 * @param data The data to be loaded. 
	 * @throws PDFException
	 */
	public void loadData(byte[] data) throws PDFException {
        if (0 == mArchiveHandle) {
            throw new PDFException(9999);
        }

        // Null or empty input is rejected with -9 before native code is called.
        if (null == data || data.length == 0) {
            throw new PDFException(-9);
        }

        int ret = Na_loadData(mArchiveHandle, data);
        if (ret != 0) {
            throw new PDFException(ret);
        }
	}
}
