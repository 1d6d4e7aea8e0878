/*
 * Writes a Standard MIDI File through a RandomAccessFile held in static fields, so every instance
 * and static call shares one open file, one tick clock and one queue of pending note-offs. The
 * constructor truncates the file and writes the header. Each track then runs startTrack, its
 * events and endTrack, which seeks back to patch the track length, and close ends the session.
 * insertNote writes a note-on at once and queues its note-off; queued note-offs are flushed
 * whenever a later note-on or the end of the track passes their time. Delta times are taken from
 * currentTicks, so notes must arrive with non-decreasing start.
 */
package com.symebex.audio;

import android.os.Environment;

import com.symebex.utils.FileGateway;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Scrive un file Midi (formato 0 o 1)
 *
 * Scrivere TUTTO in ordine
 */
public class MidiWriter {
    /**
     * Channel status values from the MIDI standard; the event builders add the channel number to
     * them, so channel must be 0 to 15 to stay in the low nibble.
     */
    private final static int EVENT_NOTE_ON = 0x90;
    private final static int EVENT_NOTE_OFF = 0x80;
    private final static int EVENT_CONTROL_CHANGE = 0xb0;
    private final static int EVENT_PROGRAM_CHANGE = 0xc0;

    /**
     * Meta event marker, with the two meta types used by writeTempo and writeTimeSig.
     */
    private final static byte EVENT_META = (byte)0xff;
    private final static byte EVENT_META_TYPE_TIME_SIG = 0x58;
    private final static byte EVENT_META_TYPE_TEMPO = 0x51;

    private final static int BIT_14 = 0x4000;
    private final static int BIT_21 = 0x200000;
    private final static int BIT_16 = 0x10000;
    private final static int BIT_24 = 0x1000000;
    /**
     * Masks used by varLen to pick 7-bit groups and by varLen8 and int2bytes to pick 8-bit groups,
     * each shifted down into one byte.
     */
    private final static int BITS_0_6 = 0x7f;
    private final static int BITS_0_7 = 0xff;
    private final static int BITS_7_13 = 0x3f80;
    private final static int BITS_14_20 = 0x1fc000;
    private final static int BITS_21_27 = 0xfe00000;
    private final static int BITS_8_15 = 0xff00;
    private final static int BITS_24_31 = 0xff000000;
    private final static int BITS_16_23 = 0xff0000;

    private final static String CHUNK_TYPE_HEADER = "MThd";
    private final static String CHUNK_TYPE_TRACK = "MTrk";

    /**
     * End-of-track meta event with a data length of zero; endTrack writes it with delta 0 after
     * all pending note-offs.
     */
    final private static byte [] END_OF_TRACK = new byte[]{EVENT_META,0x2f,0x00};
    /**
     * Release velocity given to every note-off that insertNote queues.
     */
    private final static byte DEFAULT_RELEASE_VEL = 64;

    /**
     * Static, so constructing a new MidiWriter replaces the file of any earlier one.
     */
    private static RandomAccessFile raf;
    /**
     * Absolute tick of the last event written in the current track; pair advances it by each
     * delta.
     */
    private static int currentTicks;
    /**
     * Bytes written since startTrack reset it, which endTrack stores as the track length.
     */
    private static int bytesWritten;
    /**
     * File offset of the current track's 4-byte length field.
     */
    private static long pointer;
    /**
     * Queued note-offs, kept sorted by ascending tick.
     */
    private static ArrayList <Pending> pendings;

    /**
     * A deferred event: its absolute tick and its encoded bytes without the delta.
     */
    private static class Pending {
        int start;
        byte [] event;

        Pending(int start, byte [] event) {
            this.start = start;
            this.event = event;
        }
    }

    /**
     * Tag, chunk length 6, then format, track count and ticks per quarter note as 16-bit
     * big-endian values; for example 96 ticks becomes 0x00 0x60.
     */
    private static void writeHeaderChunk(int format, int ntrks, int ticks) throws IOException {
        writeString(CHUNK_TYPE_HEADER);
        writeInt(6);
        writeShort((short)format);
        writeShort((short)ntrks);
        writeShort((short)ticks);
    }

    /**
     * Order matters: pointer is taken before the zero placeholder is written and bytesWritten is
     * reset after it, so the stored length counts only event bytes, not the tag or the length
     * field. currentTicks restarts at 0 because each track's deltas count from its own start.
     */
    public static void startTrack() throws IOException {
        writeString(CHUNK_TYPE_TRACK);
        pointer = raf.getFilePointer(); // salva per riscrivere la lunghezza
        writeInt(0);
        bytesWritten = 0;
        currentTicks = 0;
    }

    /**
     * Inserts before the first entry whose tick is equal or later, so among note-offs due at the
     * same tick the one queued most recently is written first.
     */
    private static void saveInOrder( Pending p) {
        int i;
        for (i = 0; i < pendings.size(); i++) {
            if (pendings.get(i).start >= p.start)
                break;
        }

        pendings.add(i, p);
    }

    /**
     * Requires a non-empty queue. The delta is measured from currentTicks, and pair then moves
     * currentTicks to the entry's tick; for example currentTicks 96 and a note-off due at 192 give
     * delta 96.
     */
    private static void serveEarliest()  throws IOException {
        int delta = pendings.get(0).start - currentTicks;
        byte [] bytes = pair(delta, pendings.get(0).event);
        writeBytes(bytes);

        pendings.remove(0);
    }

    private  static void servePendings()  throws IOException {
        while (pendings.size() > 0)
            serveEarliest();
    }

    /**
     * True when nothing is queued or start is strictly before the earliest note-off; the strict
     * test makes a note-off due at the same tick as a new note-on be written first.
     */
    private static boolean isEarliest(int start) {
        return pendings.size() > 0 ? start < pendings.get(0).start : true;
    }

    private static void writeNoteOn(int delta, int channel, int spn, int velo) throws IOException {
        byte [] event = eventNoteOn(channel, spn, velo);
        byte [] pair = pair(delta, event);
        writeBytes(pair);
    }

    private static void writeNoteOff(int delta, int channel, int spn) throws IOException {
        byte [] event = eventNoteOff(channel, spn);
        byte [] pair = pair(delta, event);
        writeBytes(pair);
    }

    private static void writeNoteOff(int delta, int channel, int spn, int velo) throws IOException {
        byte [] event = eventNoteOff(channel, spn, velo);
        byte [] pair = pair(delta, event);
        writeBytes(pair);
    }

    public static void writeProgChange(int delta, int channel, int program) throws IOException {
        byte [] event = eventProgChange(channel, program);
        byte [] pair = pair(delta, event);
        writeBytes(pair);
    }

    /**
     * Unlike pair, this leaves currentTicks unchanged, so it fits only zero deltas, which are the
     * only ones passed to it here.
     */
    private static void writePair(int delta, byte [] event) throws IOException {
        writeBytes(concat(varLen(delta), event));
    }

    private static byte[] pair(int delta, byte [] event) { // the file position is not changed in any case
        // currentTicks moves here even though nothing is written yet, so each returned array must
        // be written exactly once.
        currentTicks += delta;
        return concat(varLen(delta), event);
    }

    private static void writeMetaPair(byte[] metaEvent) throws IOException {
        writePair(0, metaEvent);
    }

    /**
     * Tempo is stored as microseconds per quarter note: 60 bpm gives 1,000,000. For a compound
     * meter the beat is a dotted quarter, so the value is divided by 1.5, giving 666,666. varLen8
     * then prefixes the byte count, here 3, which serves as the meta event's length byte.
     */
    private static void writeTempo(int bpm, boolean isTernary) throws IOException {
        int microsecsPerQuarter = (int)(60000000.0/bpm);
        if (isTernary)
            microsecsPerQuarter = (int)(microsecsPerQuarter/1.5);

        writeMetaPair(concat(new byte[]{EVENT_META, EVENT_META_TYPE_TEMPO}, varLen8(microsecsPerQuarter)));
    }

    /**
     * The data bytes are numerator, log2 of the denominator (2 when the denominator is not
     * listed), MIDI clocks per beat on a base of 24 per quarter, and 32nd notes per quarter. 4/4
     * gives 96/4 = 24 clocks; 6/8 takes the compound branch and gives 288/8 = 36, a dotted
     * quarter.
     */
    private static void writeTimeSig(int num, int den) throws IOException {
        byte log2 = 2;
        byte clocksPerBeat = (byte)(96/den);
        if (den == 2) log2 = 1;
        else if (den == 4) log2 = 2;
        else if (den == 8) log2 = 3;
        else if (den == 16) log2 = 4;

        if (num == 6 || num == 9 || num == 12) { // tempo composto: il battito è la semiminima puntata
            clocksPerBeat = (byte)(288/den);
        }
        byte [] bytes = new byte[]{EVENT_META, EVENT_META_TYPE_TIME_SIG, 0x04, (byte)num, log2, clocksPerBeat, 8};
        writeMetaPair(bytes);
    }

    /**
     * Flushes every queued note-off before end-of-track, so no note is left without its release.
     * It then seeks back to the length field saved by startTrack and returns to the end, so a
     * following startTrack appends after this track.
     */
    public static void endTrack() throws IOException {
        servePendings();
        writePair(0, END_OF_TRACK);
        long temp = raf.getFilePointer();
        raf.seek(pointer); // records the track lenght
        writeInt(bytesWritten);
        raf.seek(temp);
    }

    /**
     * Same meters as the compound branch of writeTimeSig.
     */
    private static boolean isTernary(int nQpb) {
        return nQpb == 6 || nQpb == 9 || nQpb == 12;
    }

    /**
     * Writes a complete track holding only the tempo and time signature meta events, both at delta
     * 0. Call it between tracks, not inside one, because it restarts the track bookkeeping.
     */
    public static void writeTimingInfo(int metronome, int tempoNum, int tempoDen) throws IOException {
        startTrack();
        writeTempo(metronome, isTernary(tempoNum));
        writeTimeSig(tempoNum, tempoDen);
        endTrack();
    }

    /**
     * Status plus channel, then key number and velocity; channel 1 and key 60 give 0x91 0x3C.
     */
    private static byte[] eventNoteOn(int channel, int spn, int velocity) {
        return new byte[]{(byte)(EVENT_NOTE_ON + channel), (byte)spn, (byte)velocity};
    }

    private static byte[] eventNoteOff(int channel, int spn, int velocity) {
        return new byte[]{(byte)(EVENT_NOTE_OFF + channel), (byte)spn, (byte)velocity};
    }

    private static byte[] eventNoteOff(int channel, int spn) {
        return new byte[]{(byte)(EVENT_NOTE_OFF + channel), (byte)spn, DEFAULT_RELEASE_VEL};
    }

    /**
     * Program change carries a single data byte, so the event is two bytes long.
     */
    private static byte[] eventProgChange(int channel, int prog) {
        return new byte[]{(byte)(EVENT_PROGRAM_CHANGE + channel), (byte)prog};
    }

    /**
     * The chunk tags are ASCII, so each character becomes one byte.
     */
    private static void writeString(String s) throws IOException {
        byte [] bytes = s.getBytes();
        writeBytes(bytes);
    }

    private static void writeShort(short x) throws IOException {
        writeBytes(short2bytes(x));
    }

    private static void writeInt(int x) throws IOException {
        writeBytes(int2bytes(x));
    }

    /**
     * Every helper writes through here, so bytesWritten counts all bytes, header included, until
     * startTrack resets it.
     */
    private static void writeBytes(byte [] bytes) throws IOException {
        raf.write(bytes);

        bytesWritten += bytes.length;
    }

    public static void close() throws IOException {
        raf.close();
    }

    // lunghezza variabile Midi: 7 bit per byte, bit alto a 1 su tutti i byte tranne l'ultimo
    private static byte [] varLen(int x) {
        // Groups are emitted most significant first. 128 gives 0x81 0x00 and 16384 gives 0x81 0x80
        // 0x00; values from 2^21 take four bytes.
        byte [] bytes;
        if (x < (1 << 7)) bytes = new byte[]{(byte)x};
        else if (x < (1 << 14)) {
            bytes = new byte[2];
            bytes[1] = (byte)(x & BITS_0_6);
            bytes[0] = (byte)((x & BITS_7_13) >> 7);
            bytes[0] |= 0x80;
        } else if (x < (1 << 21)) {
            bytes = new byte[3];
            bytes[2] = (byte)(x & BITS_0_6);
            bytes[1] = (byte)((x & BITS_7_13) >> 7);
            bytes[0] = (byte)((x & BITS_14_20) >> 14);

            bytes[0] |= 0x80;
            bytes[1] |= 0x80;
        } else {
            bytes = new byte[4];
            bytes[3] = (byte)(x & BITS_0_6);
            bytes[2] = (byte)((x & BITS_7_13) >> 7);
            bytes[1] = (byte)((x & BITS_14_20) >> 14);
            bytes[0] = (byte)((x & BITS_21_27) >> 21);

            bytes[0] |= 0x80;
            bytes[1] |= 0x80;
            bytes[2] |= 0x80;
        }
        return bytes;
    }

    // numero di byte seguito dal valore in big endian
    private static byte [] varLen8(int x) {
        byte [] bytes;
        // For example 255 gives 0x01 0xFF and 256 gives 0x02 0x01 0x00.
        if (x < (1 << 8)) {
            bytes = new byte[2];
            bytes[1] = (byte)x;
            bytes[0] = 1;
        }
        else if (x < (1 << 16)) {
            bytes = new byte[3];
            bytes[2] = (byte)(x & BITS_0_7);
            bytes[1] = (byte)((x & BITS_8_15) >> 8);
            bytes[0] = 2;
        }
        else if (x < (1 << 24)) {
            bytes = new byte[4];
            bytes[3] = (byte)(x & BITS_0_7);
            bytes[2] = (byte)((x & BITS_8_15) >> 8);
            bytes[1] = (byte)((x & BITS_16_23) >> 16);
            bytes[0] = 3;
        } else {
            bytes = new byte[5];
            bytes[4] = (byte)(x & BITS_0_7);
            bytes[3] = (byte)((x & BITS_8_15) >> 8);
            bytes[2] = (byte)((x & BITS_16_23) >> 16);
            bytes[1] = (byte)((x & BITS_24_31) >> 24);
            bytes[0] = 4;
        }
        return bytes;
    }

    /**
     * Sizes the result by summing all input lengths, then copies each array in argument order;
     * varLen(0) followed by a three-byte event gives four bytes.
     */
    private static byte[] concat(byte[]... bytes) {
        int l = bytes.length;
        int l2 = 0;
        for (byte[] b : bytes) {
            l2 += b.length;
        }
        byte[] res = new byte[l2];
        int x = 0;
        for (byte[] b : bytes) {
            for (Byte y : b) {
                res[x++] = y;
            }
        }
        return res;
    }

    /**
     * Big-endian. The cast keeps only the low 8 bits of the shifted high byte.
     */
    private static byte[] short2bytes(short x) {
        byte [] s = new byte[2];
        s[1] = (byte)(x&0xff);
        s[0] = (byte)(x >> 8);
        return s;
    }

    /**
     * Big-endian; 6 gives 0x00 0x00 0x00 0x06, as used for the header length.
     */
    private static byte[] int2bytes(int x) {
        byte [] i = new byte[4];
        i[3] = (byte)(x & BITS_0_7);
        i[2] = (byte)((x & BITS_8_15) >> 8);
        i[1] = (byte)((x & BITS_16_23) >> 16);
        i[0] = (byte)((x & BITS_24_31) >> 24);
        return i;
    }

    /**
     * Format 0 has one track; otherwise one extra is counted for writeTimingInfo. currentTicks is
     * reset here and again by startTrack for each track.
     */
    public MidiWriter(File file, int format, int nMusicTracks, int ppqn) throws IOException {
        int n = format == 0 ? 1 : nMusicTracks + 1;
        currentTicks = 0;

        // A fresh queue, so pendings left by a previous writer are discarded.
        pendings = new ArrayList<>();

        raf = new RandomAccessFile(file,"rw");
        raf.setLength(0); // a shorter file must not keep the tail of the one it replaces
        writeHeaderChunk(format,n,ppqn);
    }

    /**
     * Insert a note into the sequence. Its note-off will be written into the file only when necessary.
     */
    public void insertNote(int start, int duration, int channel, int spn, int velocity) throws IOException {
        // Note-offs due strictly before this start are written first, each advancing currentTicks,
        // so the note-on's delta is measured from the last written event. A note from 0 to 96
        // followed by one at 96 writes the off with delta 96, then the on with delta 0.
        while (!isEarliest(start)) {
            serveEarliest();
        }

        writeNoteOn(start - currentTicks, channel, spn, velocity);

        // The note-off is queued at start + duration with the default release velocity.
        Pending p = new Pending(start + duration, eventNoteOff(channel, spn));
        saveInOrder(p);
    }

    /**
     * The varLen calls only compute encodings. The file is format 1 with a timing track and one
     * music track at 96 ticks per quarter, holding an arpeggio, a three-note chord at 288 and
     * overlapping notes from 384.
     */
    static void test() {
        varLen(127);
        varLen(128);
        varLen(8192);
        varLen(16384);
        varLen(134217728);
        varLen(500000);

        try {
            File file = FileGateway.externalFileMakeFolder(Environment.DIRECTORY_MUSIC,"Songwriter","test.mid");

            MidiWriter mw = new MidiWriter(file, 1, 1, 96);
            mw.writeTimingInfo(60, 6, 8);

            mw.startTrack();
            mw.insertNote(0, 96, 1, 60, 64);
            mw.insertNote(96, 96, 1, 64, 64);
            mw.insertNote(192, 96, 1, 67, 64);
            mw.insertNote(288, 96, 1, 60, 64);
            mw.insertNote(288, 96, 1, 64, 64);
            mw.insertNote(288, 96, 1, 67, 64);
            // The three notes started at 288 all end at 384, and 384 is not before 384, so their
            // note-offs are written before this note-on.
            mw.insertNote(384, 288, 1, 60, 64);
            mw.insertNote(384+96, 96*2, 1, 64, 64);
            mw.insertNote(384+96*2,  96, 1, 67, 64);
            mw.endTrack();
            mw.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the whole file into an array sized by its length; on an exception the trace is printed
     * and the array is returned with whatever was read.
     */
    private static byte []  readBytes(File file) {
        byte [] content = new byte[(int)file.length()];
        try {
            FileInputStream i = new FileInputStream(file);
            i.read(content);
            i.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return content;
    }
}
