// Stand-in for the MP4 reading and writing of the phone's media framework: the tracks of an MP4
// file (kind, picture size or sample rate, where each sample lies, its time) read from its boxes,
// and the boxes that describe such tracks (one sample a chunk), as its muxer writes them.
package com.valdelix.macrochip.sj.gps.pro.host;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Mp4 {
    private Mp4() {
    }

    /** A track: its format and its samples, each with its place in the file, size, time (µs) and flags. */
    static final class Track {
        final MediaFormat format;
        final List<Long> offsets = new ArrayList<>();
        final List<Integer> sizes = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();

        Track(MediaFormat format) {
            this.format = format;
        }

        boolean isVideo() {
            return format.getString(MediaFormat.KEY_MIME).startsWith("video/");
        }

        /** From the first sample's time to the end of the last (its gap taken as the one before it). */
        long durationUs() {
            int n = times.size();
            return n == 0 ? 0 : times.get(n - 1) - times.get(0) + (n > 1 ? times.get(n - 1) - times.get(n - 2) : 0);
        }
    }

    // ------------------------------------------------------------------ reading

    static List<Track> read(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long at = 0;
            byte[] header = new byte[16];
            while (at + 8 <= in.length()) {
                in.seek(at);
                in.readFully(header, 0, 8);
                ByteBuffer h = ByteBuffer.wrap(header);
                long size = h.getInt(0) & 0xffffffffL;
                int headerSize = 8;
                if (size == 1) {
                    in.readFully(header, 8, 8);
                    size = h.getLong(8);
                    headerSize = 16;
                }
                if (fourCc(h, 4).equals("moov")) {
                    byte[] body = new byte[(int) (size - headerSize)];
                    in.readFully(body);
                    return tracks(ByteBuffer.wrap(body));
                }
                if (size < headerSize) {
                    break;
                }
                at += size;
            }
        }
        throw new IOException("no movie box in " + file);
    }

    static List<Track> read(byte[] bytes) throws IOException {
        ByteBuffer moov = child(ByteBuffer.wrap(bytes), "moov");
        if (moov == null) {
            throw new IOException("no movie box");
        }
        return tracks(moov);
    }

    private static List<Track> tracks(ByteBuffer moov) throws IOException {
        List<Track> tracks = new ArrayList<>();
        for (ByteBuffer trak : children(moov, "trak")) {
            tracks.add(track(trak));
        }
        return tracks;
    }

    private static Track track(ByteBuffer trak) throws IOException {
        ByteBuffer mdia = child(trak, "mdia");
        ByteBuffer mdhd = child(mdia, "mdhd");
        boolean v1 = mdhd.get(0) == 1;
        long scale = mdhd.getInt(v1 ? 20 : 12) & 0xffffffffL;
        String handler = fourCc(child(mdia, "hdlr"), 8);
        ByteBuffer stbl = child(child(mdia, "minf"), "stbl");
        ByteBuffer entry = child(stbl, "stsd");
        entry.position(8);
        entry = entry.slice();
        String type = fourCc(entry, 4);
        MediaFormat format;
        if (handler.equals("vide")) {
            format = MediaFormat.createVideoFormat(type.equals("avc1") ? MediaFormat.MIMETYPE_VIDEO_AVC : "video/" + type,
                    entry.getShort(32) & 0xffff, entry.getShort(34) & 0xffff);
        } else if (handler.equals("soun")) {
            format = MediaFormat.createAudioFormat(type.equals("mp4a") ? MediaFormat.MIMETYPE_AUDIO_AAC : "audio/" + type,
                    entry.getInt(32) >>> 16, entry.getShort(24));
        } else {
            throw new IOException("a track of kind " + handler);
        }
        Track t = new Track(format);
        // sizes (stsz), chunk offsets (stco or co64), samples a chunk (stsc), times (stts), sync (stss)
        ByteBuffer stsz = child(stbl, "stsz");
        int same = stsz.getInt(4);
        int count = stsz.getInt(8);
        ByteBuffer stco = child(stbl, "stco");
        ByteBuffer co64 = stco == null ? child(stbl, "co64") : null;
        int chunks = (stco != null ? stco : co64).getInt(4);
        ByteBuffer stsc = child(stbl, "stsc");
        int runs = stsc.getInt(4);
        ByteBuffer stts = child(stbl, "stts");
        ByteBuffer stss = child(stbl, "stss");
        Set<Integer> sync = new HashSet<>();
        for (int i = 0; stss != null && i < stss.getInt(4); i++) {
            sync.add(stss.getInt(8 + 4 * i) - 1);
        }
        int sample = 0;
        int sttsEntry = 0;
        int sttsLeft = stts.getInt(4) > 0 ? stts.getInt(8) : 0;
        long ticks = 0;
        for (int chunk = 0; chunk < chunks; chunk++) {
            int run = runs - 1;
            while (run > 0 && stsc.getInt(8 + 12 * run) - 1 > chunk) {
                run--;
            }
            long offset = stco != null ? stco.getInt(8 + 4 * chunk) & 0xffffffffL : co64.getLong(8 + 8 * chunk);
            for (int k = 0; k < stsc.getInt(12 + 12 * run) && sample < count; k++, sample++) {
                int size = same != 0 ? same : stsz.getInt(12 + 4 * sample);
                t.offsets.add(offset);
                t.sizes.add(size);
                offset += size;
                t.times.add(ticks * 1000000 / scale);
                t.flags.add(stss == null || sync.contains(sample) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                while (sttsLeft == 0 && sttsEntry + 1 < stts.getInt(4)) {
                    sttsLeft = stts.getInt(8 + 8 * ++sttsEntry);
                }
                ticks += stts.getInt(12 + 8 * sttsEntry);
                sttsLeft--;
            }
        }
        // The duration comes from the sample times, with the last sample's gap taken as equal to
        // the one before it, not from the duration in the mdhd or tkhd box. Android's
        // MediaExtractor reports the duration stored in the file's header.
        format.setLong(MediaFormat.KEY_DURATION, t.durationUs());
        return t;
    }

    /** The body of the first box of that type inside the given body, or null. */
    private static ByteBuffer child(ByteBuffer body, String type) {
        List<ByteBuffer> found = children(body, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<ByteBuffer> children(ByteBuffer body, String type) {
        List<ByteBuffer> found = new ArrayList<>();
        int at = 0;
        while (at + 8 <= body.limit()) {
            long size = body.getInt(at) & 0xffffffffL;
            int header = 8;
            if (size == 1) {
                size = body.getLong(at + 8);
                header = 16;
            } else if (size == 0) {
                size = body.limit() - at;
            }
            if (size < header || at + size > body.limit()) {
                break;
            }
            if (fourCc(body, at + 4).equals(type)) {
                ByteBuffer box = body.duplicate();
                box.position(at + header);
                box.limit((int) (at + size));
                found.add(box.slice());
            }
            at += size;
        }
        return found;
    }

    private static String fourCc(ByteBuffer b, int at) {
        byte[] c = new byte[4];
        for (int i = 0; i < 4; i++) {
            c[i] = b.get(at + i);
        }
        return new String(c, StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ writing

    /** The file type box that starts a file the phone's muxer writes. */
    static byte[] ftyp() {
        return box("ftyp", ByteBuffer.wrap("isom\0\0\2\0isomavc1mp41".getBytes(StandardCharsets.ISO_8859_1))).array();
    }

    /** The movie box that describes the tracks, whose samples lie where their offsets say. */
    static byte[] moov(List<Track> tracks) {
        List<ByteBuffer> traks = new ArrayList<>();
        long movieMs = 0;
        for (int i = 0; i < tracks.size(); i++) {
            Track t = tracks.get(i);
            int n = t.sizes.size();
            ByteBuffer stts = ByteBuffer.allocate(8 + 8 * n).putInt(0).putInt(n);
            ByteBuffer stsz = ByteBuffer.allocate(12 + 4 * n).putInt(0).putInt(0).putInt(n);
            ByteBuffer co64 = ByteBuffer.allocate(8 + 8 * n).putInt(0).putInt(n);
            List<Integer> sync = new ArrayList<>();
            long durationUs = t.durationUs();
            for (int s = 0; s < n; s++) {
                long next = s + 1 < n ? t.times.get(s + 1) : t.times.get(0) + durationUs;
                stts.putInt(1).putInt((int) (next - t.times.get(s)));
                stsz.putInt(t.sizes.get(s));
                co64.putLong(t.offsets.get(s));
                if ((t.flags.get(s) & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    sync.add(s + 1);
                }
            }
            ByteBuffer stss = ByteBuffer.allocate(8 + 4 * sync.size()).putInt(0).putInt(sync.size());
            for (int s : sync) {
                stss.putInt(s);
            }
            String mime = t.format.getString(MediaFormat.KEY_MIME);
            // The sample entry has only the picture size or the channels and sample rate, with no
            // avcC or esds box inside it. Android's MediaMuxer writes the codec configuration from
            // the format's csd buffers into this entry.
            ByteBuffer entry = ByteBuffer.allocate(28 + (t.isVideo() ? 50 : 0)).putInt(0).putShort((short) 0).putShort((short) 1);
            if (t.isVideo()) {
                entry.position(24);
                entry.putShort((short) t.format.getInteger(MediaFormat.KEY_WIDTH)).putShort((short) t.format.getInteger(MediaFormat.KEY_HEIGHT));
            } else {
                entry.position(16);
                entry.putShort((short) t.format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)).putShort((short) 16).putInt(0)
                        .putInt(t.format.getInteger(MediaFormat.KEY_SAMPLE_RATE) << 16);
            }
            String type = mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC) ? "avc1" : mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC) ? "mp4a" : mime.substring(6, 10);
            // Chunk offsets are always written as 64-bit co64 entries. Android's MediaMuxer writes
            // 32-bit stco offsets unless the file is too large for them.
            ByteBuffer stbl = box("stbl", box("stsd", ByteBuffer.allocate(8).putInt(0).putInt(1), box(type, entry)),
                    box("stts", stts), box("stsz", stsz), box("stsc", ByteBuffer.allocate(20).putInt(0).putInt(1).putInt(1).putInt(1).putInt(1)),
                    box("co64", co64), t.isVideo() ? box("stss", stss) : ByteBuffer.allocate(0));
            ByteBuffer mdhd = ByteBuffer.allocate(24).putInt(0).putInt(0).putInt(0).putInt(1000000).putInt((int) durationUs);
            ByteBuffer hdlr = ByteBuffer.allocate(25).putInt(0).putInt(0).put((t.isVideo() ? "vide" : "soun").getBytes(StandardCharsets.ISO_8859_1));
            ByteBuffer tkhd = ByteBuffer.allocate(84).putInt(7).putInt(0).putInt(0).putInt(i + 1).putInt(0).putInt((int) (durationUs / 1000));
            if (t.isVideo()) {
                tkhd.putInt(76, t.format.getInteger(MediaFormat.KEY_WIDTH) << 16).putInt(80, t.format.getInteger(MediaFormat.KEY_HEIGHT) << 16);
            }
            traks.add(box("trak", box("tkhd", tkhd), box("mdia", box("mdhd", mdhd), box("hdlr", hdlr), box("minf", stbl))));
            movieMs = Math.max(movieMs, durationUs / 1000);
        }
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) movieMs);
        traks.add(0, box("mvhd", mvhd));
        return box("moov", traks.toArray(new ByteBuffer[0])).array();
    }

    /** A box of that type around the given bodies, each whole. */
    private static ByteBuffer box(String type, ByteBuffer... bodies) {
        int size = 8;
        for (ByteBuffer body : bodies) {
            size += body.capacity();
        }
        ByteBuffer box = ByteBuffer.allocate(size).putInt(size).put(type.getBytes(StandardCharsets.ISO_8859_1));
        for (ByteBuffer body : bodies) {
            box.put(body.array());
        }
        return box;
    }
}
