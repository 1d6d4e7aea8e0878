package com.symebex.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.symebex.interfaces.Awakable;
import com.symebex.utils.WakeupCaller;

import java.util.ArrayList;
import java.util.HashMap;

public class Instrument
        implements MediaPlayer.OnCompletionListener, Awakable {

    private static final int N_PITCHES = 44;
    private static InstrumentListener listener;
    private static MediaPlayer[] medias;
    private static WakeupCaller alarmClock;
    private static String packageName;
    private static Context context;
    private	static MediaPlayer media;
    private static Note note;
    private static NotesSchedule schedule;
    private static HashMap<Integer, ArrayList<Integer>> playableGroups;
    private static int lowestSpn = 28;
    private static Awakable thisInstrument;

    /**
     * Construct an instrument that acts as an interface
     * to the user.
     *
     * @param  c      the caller Context, ie, usually, 'this' in the call site
     * @param  l      the InstrumentListener
     * @param  pack   the caller package name, used to look up the raw note resources
     */
    public Instrument(Context c, InstrumentListener l, String pack) {
        int f, noteid;
        // The fields are static, so a new Instrument replaces the players, listener and alarm of
        // any earlier one.
        context = c;
        listener = l;
        thisInstrument = this;
        packageName = pack;
        medias = new MediaPlayer[N_PITCHES];
        for (noteid=0; noteid<N_PITCHES; noteid++) {
            // Every name from noteFileName must exist as a raw resource. Otherwise getIdentifier
            // returns 0, create returns null and the next line throws.
            f = context.getResources().getIdentifier(noteFileName(noteid), "raw", packageName);
            media = MediaPlayer.create(context, f);
            media.setOnCompletionListener((MediaPlayer.OnCompletionListener)thisInstrument);
            medias[noteid] = media;
        }
        alarmClock = new WakeupCaller(thisInstrument);
    }
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * Marks the previous group played before starting the next, and only the first note of each
     * group changes state. The listener hears of a group after it has started.
     */
    @Override
    /**
     * Called by the wakeup caller to time the playing of notes
     * once playSchedule(score) has been started.
     *
     * @param  nn     the ordinal of the group of notes to play now,
     *                zero-based, or else nn = playableGroups.size() if
     *                no more notes remain in the schedule.
     */
    public void wakeup(int nn) {
        if (nn>0)
            schedule.get(playableGroups.get(nn-1).get(0)).state = Note.ScheduleState.PLAYED;
        if (nn < playableGroups.size()) {
            note = schedule.get(playableGroups.get(nn).get(0));
            note.state = Note.ScheduleState.PLAYING;
            playNotesOfSchedule(playableGroups.get(nn));
            listener.onNoteCompleted(nn);
        } else {
            schedule.reset();
            listener.onScheduleCompleted();
        }
    }
    private static void playNote(Note note) {
        int noteid = MusicTypes.spn_2_noteid(note.spn);
        // Rewinding lets a note restart from the beginning even while it is still sounding.
        medias[noteid].seekTo(0);
        medias[noteid].start();
    }
    private static void playNotesOfSchedule(ArrayList<Integer> which) {
        int i, noteid;
        for (Integer i_Integer : which) {
            i = i_Integer.intValue();
            note = schedule.get(i);
            // Unlike playNote, this indexes the players directly by spn - lowestSpn, so only spn
            // 28 to 71 are valid for the 44 players.
            noteid = note.spn - lowestSpn;
            medias[noteid].seekTo(0);
            medias[noteid].start();
        }
    }
    public static void playNoteOfSchedule(int which) {
        int noteid = MusicTypes.spn_2_noteid(schedule.get(which).spn);
        medias[noteid].seekTo(0);
        medias[noteid].start();
    }
    // Name of the raw resource holding the sound of the given note
    private static String noteFileName(int noteid) {
        return Frequencies.notes_alpha[noteid];
    }
    public void playSpn(int spn, float metric) {
        // Replaces any schedule in progress.
        schedule = new NotesSchedule();
        schedule.addNoteSpn(spn, metric);
        playSchedule(schedule);
    }
    public void playNoteIx(int noteix, float metric) {
        schedule = new NotesSchedule();
        schedule.addNoteIx(noteix, metric);
        playSchedule(schedule);
    }
    public void playSchedule(NotesSchedule s) {
        schedule = s;
        playableGroups = schedule.groupByStartTime();
        int nn, N = playableGroups.size();
        long[] uniqueStarts = new long[N + 1];
        for (nn=0; nn<N; nn++) {
            uniqueStarts[nn] = schedule.get(playableGroups.get(nn).get(0)).start;
        }
        uniqueStarts[N] = schedule.duration();
        // From here wakeup() is driven by the alarm clock, group by group.
        alarmClock.set(uniqueStarts);
    }
}
