package media.track;

import com.coremedia.iso.boxes.SchemeTypeBox;
import com.coremedia.iso.boxes.TrackBox;

import movie.ClearTrack;
import movie.EncryptedTrack;
import movie.Movie;

import java.io.File;
import java.io.IOException;

import paths.BoxPath;
import isofile.IsoFileReader;

public abstract class TrackLoader {

    /**
     * Reads all tracks of the given source into a movie. Tracks protected with the
     * "cenc" or "cbc1" scheme are added as encrypted tracks, all others as clear tracks.
     *
     * @param uri the source of the video
     * @return the movie holding the tracks and the movie matrix
     * @throws IOException if reading the movie was unsuccessful.
     */
    public static Movie readTracks(com.googlecode.mp4parser.a_2 uri) throws IOException {
        IsoFileReader reader = new IsoFileReader(uri);
        Movie movie = new Movie();
        // Each track is named after the source plus its track id, so track 2 of a source printing
        // as "a.mp4" becomes "a.mp4[2]".
        for (TrackBox trackBox : reader.getMovieBox().getBoxes(TrackBox.class)) {

            // A null result sends the track to the clear branch.
            SchemeTypeBox schm = (SchemeTypeBox) BoxPath.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]/enc.[0]/sinf[0]/schm[0]");
            // Only "cenc" and "cbc1" count as encrypted; any other scheme type is loaded as a
            // clear track.
            if (schm != null && (schm.getSchemeType().equals("cenc") || schm.getSchemeType().equals("cbc1"))) {
                // encrypted
                movie.addTrack(new EncryptedTrack(uri.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            } else {
                // clear
                movie.addTrack(new ClearTrack(uri.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            }

        }
        // The matrix is read from the movie header, not from any track.
        movie.setMatrix(reader.getMovieBox().getMovieHeaderBox().getMatrix());
        return movie;
    }

    /**
     * Reads all tracks of the local file at the given path into a movie.
     *
     * @param path the path of the video file
     * @return the movie holding the tracks and the movie matrix
     * @throws IOException if reading the movie was unsuccessful.
     */
    public static Movie readTracksFromPath(String path) throws IOException {
        File file = new File(path);

        com.googlecode.mp4parser.a_2 uri = new com.googlecode.mp4parser.b_2(file);

        return readTracks(uri);
    }
}
