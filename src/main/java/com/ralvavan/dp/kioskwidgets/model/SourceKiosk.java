package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.model.Source;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Source extended with local download, extraction and deletion state. The constructors always
 * start that state as false and 0.
 */
public class SourceKiosk extends Source {

	private static final long serialVersionUID = -3401889561734501151L;

	/**
	 * Boolean indicated if the source is in the process of being downloaded
	 */
	private boolean _isDownloadStarted;
	/**
	 * Boolean indicated if the source is downloading
	 */
	private boolean _isDownloading;
	/**
	 * Boolean indicated if the source is in the process of being extracted
	 */
	private boolean _isExtracting;
	/**
	 * Boolean indicated if the source is downloaded correctly
	 */
	private boolean _isDownloaded;
	/**
	 * True while the download is being cancelled
	 */
	private boolean _isDownloadCancelling;
	/**
	 * Boolean indicated if the source is currently being deleted
	 */
	private boolean _isDeleting;
	/**
	 * Boolean indicated if the source is readable
	 */
	private boolean _isReadable;
	/**
	 * Source download progress
	 */
	private int _globalDownloadProgress;
	private int _firstPartDownloadProgress;

	/**
	 * Constructor
	 */
	public SourceKiosk() {
		super();
		init();
	}

	/**
	 * Constructor
	 * @param source
	 */
	public SourceKiosk(Source source) {
		// After copying the base Source, init() resets the kiosk state, so a state the argument
		// might carry is not kept.
		super(source);
		init();
	}

	/**
	 * Init kiosk parameters of a source
	 */
	private void init() {
		_isDownloadStarted = false;
		_isDownloading = false;
		_isDownloadCancelling = false;
		_isDeleting = false;
		_isExtracting = false;
		_isReadable = false;
		_isDownloaded = false;

		_firstPartDownloadProgress = 0;
		_globalDownloadProgress = 0;
	}

	/**
	 * Getter
	 * 
	 * @return the download progress
	 */
	public int getGlobalDownloadProgress() {
		return _globalDownloadProgress;
	}

	/**
	 * Setter
	 * 
	 * @param downloadProgress
	 *            the download progress
	 */
	public void setGlobalDownloadProgress(int downloadProgress) {
		_globalDownloadProgress = downloadProgress;
	}

	public int getFirstPartDownloadProgress() {
		return _firstPartDownloadProgress;
	}

	public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
		_firstPartDownloadProgress = firstPartDownloadProgress;
	}

	/**
	 * setter
	 * 
	 * @param isDownloadCancelling
	 *            is true when the download is being canceled.
	 */
	public void setDownloadCancelling(boolean isDownloadCancelling) {
		_isDownloadCancelling = isDownloadCancelling;
	}

	/**
	 * Getter
	 * 
	 * @return true if the download is being canceled.
	 */
	public boolean isDownloadCancelling() {
		return _isDownloadCancelling;
	}

	/**
	 * 
	 * Setter
	 * 
	 * @param isReadable
	 *            : true if we can read this issue
	 */
	public void setReadable(boolean isReadable) {
		_isReadable = isReadable;
	}

	/**
	 * Getter
	 * 
	 * @return true if we can read this issue
	 */
	public boolean isReadable() {
		return _isReadable;
	}

	/**
	 * Setter
	 * 
	 * @param isDeleting
	 *            the boolean value if issue is being removed
	 */
	public void setDeleting(boolean isDeleting) {
		_isDeleting = isDeleting;
	}

	/**
	 * Getter
	 * 
	 * @return true if issue is being removed
	 */
	public boolean isDeleting() {
		return _isDeleting;
	}

	/**
	 * Setter
	 * 
	 * @param isDownloading
	 *            true while the source is downloading
	 */

	public void setDownloading(boolean isDownloading) {
		_isDownloading = isDownloading;
	}

	/**
	 * Getter
	 * 
	 * @return true while the source is downloading
	 */

	public boolean isDownloading() {
		return _isDownloading;
	}

	/**
	 * Setter
	 * 
	 * @param isDownloadStarted
	 */
	public void setDownloadStarted(boolean isDownloadStarted) {
		_isDownloadStarted = isDownloadStarted;
	}

	/**
	 * Getter
	 * 
	 * @return true when the download has been started
	 */
	public boolean isDownloadStarted() {
		return _isDownloadStarted;
	}

	/**
	 * Setter
	 * 
	 * @param isDownloaded
	 */
	public void setDownloaded(boolean isDownloaded) {
		_isDownloaded = isDownloaded;
	}

	/**
	 * Getter
	 * 
	 * @return true when the source is downloaded
	 */
	public boolean isDownloaded() {
		return _isDownloaded;
	}

	/**
	 * Setter
	 * 
	 * @param isExtracting
	 */
	public void setExtracting(boolean isExtracting) {
		_isExtracting = isExtracting;
	}

	/**
	 * 
	 * Getter
	 * 
	 * @return true while the source is being extracted
	 */
	public boolean isExtracting() {
		return _isExtracting;
	}

	/**
	 * Custom serialization support
	 * 
	 * @param oos
	 * @throws IOException
	 */

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// default serialization
		oos.defaultWriteObject();

		// The write order here must match the read order in readObject exactly: six booleans, two
		// ints, then _isReadable. Reordering or inserting a field breaks previously serialized
		// data.
		oos.writeBoolean(_isDownloadStarted);
		oos.writeBoolean(_isDownloading);
		oos.writeBoolean(_isExtracting);
		oos.writeBoolean(_isDownloaded);
		oos.writeBoolean(_isDownloadCancelling);
		oos.writeBoolean(_isDeleting);
		oos.writeInt(_firstPartDownloadProgress);
		oos.writeInt(_globalDownloadProgress);

		oos.writeBoolean(_isReadable);
	}

	/**
	 * Custom serialization support
	 * 
	 * @param ois
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {
		// default deserialization
		ois.defaultReadObject();

		// This sequence must mirror writeObject field for field.
		_isDownloadStarted = ois.readBoolean();
		_isDownloading = ois.readBoolean();
		_isExtracting = ois.readBoolean();
		_isDownloaded = ois.readBoolean();
		_isDownloadCancelling = ois.readBoolean();
		_isDeleting = ois.readBoolean();
		_firstPartDownloadProgress = ois.readInt();
		_globalDownloadProgress = ois.readInt();

		_isReadable = ois.readBoolean();
	}

	@Override
	public String toString() {
		return "{SourceKiosk - id:"
				+ _id
				+ " version:"
				+ _version
				+ " url:"
				+ _url
				+ " type:"
				+ _type
				+ " kind:"
				+ _kind
				+ " parts:"
				+ ((_parts != null && _parts != null) ? _parts.size() : "null")
				+ "}";
	}
}
