package media.track;

import com.coremedia.iso.boxes.SchemeTypeBox;
import com.coremedia.iso.boxes.TrackBox;

import com.coremedia.iso.IsoFile;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.CencMp4TrackImplImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.util.Path;

import java.io.File;
import java.io.IOException;

public abstract class TrackLoader {

    /**
     * Reads all tracks of the given source into a movie. Tracks protected with the
     * "cenc" or "cbc1" scheme are added as encrypted tracks, all others as clear tracks.
     *
     * @param dataSource the source of the video
     * @return the movie holding the tracks and the movie matrix
     * @throws IOException if reading the movie was unsuccessful.
     */
    public static Movie readTracks(DataSource dataSource) throws IOException {
        IsoFile reader = new IsoFile(dataSource);
        Movie movie = new Movie();
        // Each track is named after the source plus its track id, so track 2 of a source printing
        // as "a.mp4" becomes "a.mp4[2]".
        for (TrackBox trackBox : reader.getMovieBox().getBoxes(TrackBox.class)) {

            // A null result sends the track to the clear branch.
            SchemeTypeBox schm = Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]/enc.[0]/sinf[0]/schm[0]");
            // Only "cenc" and "cbc1" count as encrypted; any other scheme type is loaded as a
            // clear track.
            if (schm != null && (schm.getSchemeType().equals("cenc") || schm.getSchemeType().equals("cbc1"))) {
                // encrypted
                movie.addTrack(new CencMp4TrackImplImpl(dataSource.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            } else {
                // clear
                movie.addTrack(new Mp4TrackImpl(dataSource.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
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

        DataSource dataSource = new FileDataSourceImpl(file);

        return readTracks(dataSource);
    }
}
