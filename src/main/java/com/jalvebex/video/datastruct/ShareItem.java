/*
 * Tracks one shared transfer: the ShareRecord it wraps, the bytes moved so far and in total, any
 * TransmitException, the saved path, a finished flag, a parsed VideoNode and a thumbnail path. The
 * record constructor takes the starting total from the record, and progress, errors and completion
 * are then set from outside through setters. Several of these setters are alias pairs that write
 * the same field, so the last write through either name wins. The copy constructor gives a
 * separate ShareItem that still refers to the same record and error objects.
 */
package com.jalvebex.video.datastruct;

import com.jalvebex.video.utils.KasUtil;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.exception.TransmitException;

public class ShareItem {
    private ShareRecord record;
    private long currentBytes = 0;
    private long totalBytes = 0;
    private TransmitException error = null;
    private String path = null;
    private boolean finished = false;
    private VideoNode video = null;
    private String thumbnailPath = null;

    /**
     * The record and the result of its g() must be non-null, because the size is read here as the
     * total; currentBytes starts at zero.
     */
    public ShareItem(ShareRecord record) {
        this.record = record;
        this.totalBytes = record.g().getSize();
    }
    
    /**
     * Copies all eight fields; only the video is rebuilt through the VideoNode copy constructor,
     * and it stays null when the source has none.
     */
    public ShareItem(ShareItem src) {
        this.record = src.getRecord();
        this.currentBytes = src.getCurrentBytes();
        this.totalBytes = src.getTotalBytes();
        this.error = src.getError();
        this.path = src.getPath();
        this.finished = src.isFinished();
        this.thumbnailPath = src.getThumbnailPath();
        if(src.getVideo() != null){
        	this.video = new VideoNode(src.getVideo());
        }
    }

    public ShareRecord getRecord() {
        return this.record;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        // getDownloadPath returns this same value.
        this.path = path;
    }

    public void setError(TransmitException error) {
        this.error = error;
    }

    public TransmitException getError() {
        return this.error;
    }

    /**
     * @param finished the finished to set
     */
    public void setFinished(boolean finished) {
        // Writes the same field as setComplete; isFinished, isComplete and isCompleted all read
        // it.
        this.finished = finished;
    }

    /**
     * @return the finished
     */
    public boolean isFinished() {
        return finished;
    }

    public void setCurrentBytes(long currentBytes) {
        // Writes the same field as setLoadedSize.
        this.currentBytes = currentBytes;
    }

    public long getCurrentBytes() {
        return this.currentBytes;
    }

    public void setTotalBytes(long totalBytes) {
        // Overwrites the size read from the record in the constructor, and writes the same field
        // as setTotalSize.
        this.totalBytes = totalBytes;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void setVideoFromString(String item) {
        // Replaces any existing video, including one copied from another item, with whatever
        // KasUtil.parseVideoNode returns for the string.
        this.video = KasUtil.parseVideoNode(item);
    }

    public VideoNode getVideo() {
        return video;
    }

    /*
     * The names the send and receive screens use for the same record, progress and state.
     */
    public ShareRecord getShareRecord() {
        return record;
    }

    public VideoNode getVideoNode() {
        return video;
    }

    public boolean isComplete() {
        return finished;
    }

    public boolean isCompleted() {
        return finished;
    }

    public void setComplete(boolean complete) {
        this.finished = complete;
    }

    public long getLoadedSize() {
        return currentBytes;
    }

    public void setLoadedSize(long size) {
        this.currentBytes = size;
    }

    public long getTotalSize() {
        return totalBytes;
    }

    public void setTotalSize(long size) {
        this.totalBytes = size;
    }

    /** Where the received file is saved. */
    public String getDownloadPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /** The thumbnail as a file that was made for the item: its path is the thumbnail path. */
    public void setThumbnailFile(String file) {
        this.thumbnailPath = file;
    }
}
