/*
 * Picks the first video track and the first audio track from a MediaExtractor and reports their
 * indexes, MIME types and formats, failing when either kind is missing.
 */
package app.media2;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public abstract class TrackFinder {

	public static class TrackSelection {

		public int videoTrack;
		public MediaFormat videoFormat;
		public String videoMime;
		public int audioTrack;
		public String audioMime;
		public MediaFormat audioFormat;

	}

	/**
	 * Example: tracks [audio, video, audio] give audioTrack 0 and videoTrack 1, and the loop stops
	 * at index 1. Tracks of other MIME types are skipped, and a missing kind throws
	 * IllegalArgumentException.
	 */
	public static TrackSelection findTracks(MediaExtractor extractor) {
		TrackSelection sel = new TrackSelection();
		sel.videoTrack = -1;
		sel.audioTrack = -1;
		int nTracks = extractor.getTrackCount();
		for (int i = 0; i < nTracks; ++i) {
			MediaFormat format = extractor.getTrackFormat(i);

			String mime = format.getString(MediaFormat.KEY_MIME);
			if (sel.videoTrack < 0 && mime.startsWith("video/")) {
				sel.videoTrack = i;
				sel.videoMime = mime;
				sel.videoFormat = format;
			} else if (sel.audioTrack < 0 && mime.startsWith("audio/")) {
				sel.audioTrack = i;
				sel.audioMime = mime;
				sel.audioFormat = format;
			}

			// Exit early if we've found both kinds of tracks.
			if (sel.videoTrack >= 0 && sel.audioTrack >= 0)
				break;
		}
		if (sel.videoTrack < 0 || sel.audioTrack < 0) {
			throw new IllegalArgumentException("extractor does not contain video and/or audio tracks.");
		}
		return sel;
	}

}
