/*
 * Wraps a video file with a MediaMetadataRetriever to read its width, height and duration, derive
 * its average bitrate from the file size, and estimate an output size at a target resolution.
 * setPath points both the File and the retriever at the path, falling back to a file descriptor
 * when the path form throws. The width, height and bitrate getters return null when the file is
 * missing. isMp4 flags an mp4 that is wide or oversized, and getResolution and getSizeEstimate use
 * it to choose between a capped resolution and the file's own.
 */
package com.quadatro.viva.globaltools;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class MediaFile {
    public File file;
    public MediaMetadataRetriever retriever;
    public final static Resolution maxResolution = Resolution.R360P;
    public final static Resolution minResolution = Resolution.R225P;

    public MediaFile(String filePath) {
        // The retriever must exist before setPath hands it a data source.
        retriever = new MediaMetadataRetriever();
        setPath(filePath);
    }

    public String getPath() {
        return file.getPath();
    }

    public void setPath(String filePath) {
        file = new File(filePath);

        // A missing path or a directory leaves the retriever without a data source.
        if(isValidFile())
            try {
                retriever.setDataSource(filePath);
            }catch (Exception ex) {
                // If the path form throws, the file's descriptor is used instead; the stream is
                // closed once setDataSource has returned, and a second failure is only printed.
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file.getAbsolutePath());
                    retriever.setDataSource(inputStream.getFD());
                } catch (Exception e) { e.printStackTrace();}
                finally {
                    if (inputStream != null)
                        try { inputStream.close(); } catch (Exception e) { e.printStackTrace(); }
                }
            }
    }

    public final boolean isValidFile() {
        return file.exists() && file.isFile();
    }

    public boolean isInvalid() {
        // getDuration parses the duration text, so a missing duration throws NumberFormatException
        // rather than returning true.
        return TextUtils.isEmpty(getWidth())
                || TextUtils.isEmpty(getHeight())
                || getDuration() == 0;
    }

    /**
     * True only for an mp4 extension on a file that is also wide or oversized; any exception on
     * the way, such as missing metadata, yields false.
     */
    public boolean isMp4() {
        try {
            String extension = AppUtils.getFileExtension(getPath());
            if (extension.equalsIgnoreCase("mp4")) {
                return isWide() || isOversized();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    public boolean isOversized() {
        int width = Integer.parseInt(getWidth());
        int height = Integer.parseInt(getHeight());
        // The file's bitrate and the threshold from getAudioBitrate are compared as plain numbers;
        // a threshold of "0" never counts as oversized, and missing width, height or bitrate
        // throws.
        long bitrate = Long.parseLong(getBitrate());
        long newBitrate = Long.parseLong(getAudioBitrate(new Resolution(width, height)));
        return newBitrate > 0 && bitrate > newBitrate;
    }

    public boolean isWide() {
        int width = Integer.parseInt(getWidth());
        // Wide means more than 25 pixels wider than maxResolution.
        return width > (maxResolution.getWidth() + 25);
    }

    public String getHeight() {
        if (isValidFile()) {
            try {
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return null;
    }

    public String getWidth() {
        if (isValidFile()) {
            try {
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return null;
    }

    public long getDuration() {
        return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    public String getAudioBitrate(Resolution resolution) {
        int target = 96000;
        // Adds 256000 to a positive estimate and returns "0" otherwise; an estimate of 500000
        // gives "756000".
        long estimate = Resolution.estimateTotalBitrate(resolution, target);
        return String.valueOf(estimate > 0 ? 256000L + estimate : 0);
    }

    public String getBitrate() {
        String ret = getBitrateKbps();
        // Multiplies the kilobits-per-second value by 1000, e.g. 800 becomes "800000"; null stays
        // null.
        return !TextUtils.isEmpty(ret) ? String.valueOf(Long.parseLong(ret) * 1000) : null;
    }

    public String getBitrateKbps() {
        if (isValidFile()) {
            try {
                // Bits divided by milliseconds equals kilobits per second, rounded half up to a
                // whole number. Example: 10,000,000 bytes are 80,000,000 bits, and over 100,000 ms
                // that gives 800. A zero duration throws ArithmeticException and yields null.
                long fileSize = file.length() * 8;
                long durationMs = getDuration();
                return (new BigDecimal(Long.toString(fileSize)).divide(new BigDecimal(Long.toString(durationMs)), 0, BigDecimal.ROUND_HALF_UP)).toString();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return null;
    }

    /**
     * An mp4 accepted by isMp4 gets maxResolution if wide, keeps its own size if narrower than
     * minResolution, and gets minResolution otherwise; other files keep their own size. Unreadable
     * dimensions give null.
     */
    public Resolution getResolution() {
        Resolution resolution = null;
        try {
            int width = Integer.parseInt(getWidth());
            int height = Integer.parseInt(getHeight());
            if(isMp4()) {
                if(isWide())
                    resolution = maxResolution;
                else if(width < minResolution.getWidth())
                    resolution = new Resolution(width, height);
                else
                    resolution = minResolution;
            }else
                resolution = new Resolution(width, height);
        } catch (Exception e) {
            e.getMessage();
        }
        return resolution;
    }

    /**
     * Time is in microseconds; the one-argument form lets the retriever return a nearby sync
     * frame.
     */
    public Bitmap getFrameAt(long urtimeInMicroseconds) {
        return retriever.getFrameAtTime(urtimeInMicroseconds);
    }

    public Bitmap getFrameAt(long urtimeInMicroseconds, int opt) {
        return retriever.getFrameAtTime(urtimeInMicroseconds, opt);
    }

    public String getEstimatedSize() {
        return estimateAudioSize(getDuration(), 3);
    }

    public final String estimateAudioSize(long durationMs, int precision) {
        // Adds 54 to the kilobits-per-second estimate for the current resolution, then size is
        // kbps times seconds divided by 8000, i.e. megabytes. Example: 1000 kbps over 60000 ms
        // gives 60000.000 / 8000 = 7.500. A negative precision falls back to 3 places.
        BigDecimal bitrateKb = new BigDecimal(Long.toString(Resolution.estimateKilobitsPerSecond(getResolution(), 96000) + 54L));
        BigDecimal durationSec = new BigDecimal(Long.toString(durationMs)).divide(new BigDecimal(1000), 3, BigDecimal.ROUND_HALF_UP);
        BigDecimal size = bitrateKb.multiply(durationSec);
        size = size.divide(new BigDecimal(8000), precision < 0 ? 3 : precision, BigDecimal.ROUND_HALF_UP);
        return size.toString();
    }

    public String getSizeEstimate(long bitrate, int precision) {
        String size;
        if(isMp4())
            size = estimateAudioSize(bitrate, precision);
        else {
            // Outside mp4 files, the size is bitrate times file bytes, divided by duration in ms
            // and by 1048576, then rounded to the precision (3 when negative). Example: bitrate
            // 1000, 1,048,576 bytes and 1000 ms give 1.000.
            BigDecimal durationMs = new BigDecimal(getDuration());

            BigDecimal newSizeBits = new BigDecimal(Long.toString(bitrate * file.length()));
            size = newSizeBits.divide(durationMs, 6, RoundingMode.HALF_UP).divide(new BigDecimal(1048576), 6, BigDecimal.ROUND_HALF_UP).setScale(precision < 0 ? 3 : precision, BigDecimal.ROUND_HALF_UP).toString();
        }
        return size;
    }

}
