// Stand-in for the phone's MP4 muxer (a Robolectric shadow of MediaMuxer): the samples it is given
// are written to the file as they come, the boxes that describe its tracks when it stops; the
// phone's media framework then knows the file's length, picture size and sound.
package com.valdelix.macrochip.sj.gps.pro.host;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.RandomAccessFile;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@Implements(MediaMuxer.class)
public class ShadowMediaMuxer {
    private String path;
    private RandomAccessFile file;
    private final List<Mp4.Track> tracks = new ArrayList<>();

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        this.path = path;
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        tracks.add(new Mp4.Track(format));
        return tracks.size() - 1;
    }

    /** The file type, then the media box whose size is set at the stop (16 bytes of header). */
    @Implementation
    protected void start() throws IOException {
        file.write(Mp4.ftyp());
        file.write(new byte[]{0, 0, 0, 1, 'm', 'd', 'a', 't', 0, 0, 0, 0, 0, 0, 0, 16});
    }

    @Implementation
    protected void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
        byte[] sample = new byte[info.size];
        ByteBuffer in = data.duplicate();
        in.position(info.offset);
        in.get(sample);
        Mp4.Track t = tracks.get(track);
        t.offsets.add(file.length());
        t.sizes.add(info.size);
        t.times.add(info.presentationTimeUs);
        t.flags.add(info.flags);
        file.seek(file.length());
        file.write(sample);
    }

    @Implementation
    protected void stop() throws IOException {
        long mdat = Mp4.ftyp().length;
        file.seek(mdat + 8);
        file.writeLong(file.length() - mdat);
        file.seek(file.length());
        file.write(Mp4.moov(tracks));
        file.close();
        Phone.describe(path);
    }

    @Implementation
    protected void release() throws IOException {
        file.close();
    }
}
