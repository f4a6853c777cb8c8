// Stand-in for the phone's MP4 extractor (a Robolectric shadow of MediaExtractor): the tracks of
// an MP4 file, read from its boxes, and the samples of the selected track in order, read from
// where the boxes say they lie.
package com.valdelix.macrochip.sj.gps.pro.host;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.List;

@Implements(MediaExtractor.class)
public class ShadowMediaExtractor {
    private List<Mp4.Track> tracks;
    private RandomAccessFile file;
    private Mp4.Track selected;
    private int sample;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        // Only a local file path is read here; Android also accepts an http URL.
        tracks = Mp4.read(new File(path));
        file = new RandomAccessFile(path, "r");
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return tracks.get(index).format;
    }

    @Implementation
    protected void selectTrack(int index) {
        // Selecting a track replaces any earlier choice and starts again at its first sample,
        // unlike Android, where several tracks can be selected at once and their samples come
        // interleaved.
        selected = tracks.get(index);
        sample = 0;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return selected == null || sample >= selected.sizes.size() ? -1 : tracks.indexOf(selected);
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) throws IOException {
        if (getSampleTrackIndex() < 0) {
            return -1;
        }
        byte[] data = new byte[selected.sizes.get(sample)];
        file.seek(selected.offsets.get(sample));
        file.readFully(data);
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        buffer.position(offset);
        buffer.limit(offset + data.length);
        return data.length;
    }

    @Implementation
    protected long getSampleTime() {
        return getSampleTrackIndex() < 0 ? -1 : selected.times.get(sample);
    }

    @Implementation
    protected int getSampleFlags() {
        return getSampleTrackIndex() < 0 ? -1 : selected.flags.get(sample);
    }

    @Implementation
    protected boolean advance() {
        sample++;
        return getSampleTrackIndex() >= 0;
    }

    @Implementation
    protected void release() throws IOException {
        if (file != null) {
            file.close();
        }
    }
}
