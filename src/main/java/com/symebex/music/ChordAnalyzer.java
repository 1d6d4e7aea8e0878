/*
 * Works out chord tones from a name made of a root letter, an optional ♯ or ♭ and a type name. The
 * name is split by rootName, accName and chordTypeName, the root becomes a NoteSet35, and each
 * interval of the matching ChordType is added to it. Results come as NoteSet35 values, FullNote
 * values, semitone numbers or strings in a chosen language. nextMember and prevMember step up or
 * down through the chord tones across octaves by comparing semitone numbers.
 */
package com.symebex.music;

import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;

public class ChordAnalyzer {
	
	
	
	/**
	 * Entry 0 is the root itself and entry i is the root plus interval i-1, so a type with two
	 * intervals gives three members.
	 */
	public static NoteSet35[] members(ChordType type,NoteSet35 root35){
		NoteSet35[] out = new NoteSet35[type.intervals.length+1];
		out[0]=root35;
		for(int i=1; i < out.length;i++){
			out[i] = root35.addInterval(type.intervals[i-1]);
		}
		return out;
	}
	
	public static int[] members_spn(ChordType type,NoteSet35 root35){
		int[] out = new int[type.intervals.length+1];
		out[0]=root35.st;
		for(int i=1; i < out.length;i++){
			out[i] = root35.addInterval(type.intervals[i-1]).st;
		}
		return out;
	}
	
	public static FullNote[] members(ChordType type,FullNote root){
		FullNote[] out = new FullNote[type.intervals.length+1];
		out[0]=root;
		for(int i=1; i < out.length;i++){
			out[i] = root.addInterval(type.intervals[i-1]);
		}
		return out;
	}
	/**
	 * The root and accidental come from the first two characters and the type from the rest of the
	 * name.
	 */
	public static NoteSet35[] members35(String rootedChordName){
		NoteSet7 note7 = NoteSet7.valueOf(rootName(rootedChordName));
		int accVal = Accident.unicode_2_value(accName(rootedChordName));
		ChordType type = ChordType.at(chordTypeName(rootedChordName));
		return ChordAnalyzer.members(type, NoteSet35.at(note7,accVal));
	}
	public static String[] members(String rootedChordName, MusicConstants.Language la){
		NoteSet35[] nts = members35(rootedChordName);
		String[] out = new String[nts.length];
		for(int i=0;i<out.length;i++){
			out[i] = nts[i].toString(la);
		}
		return out;
	}
	public static String[] members(String rootedChordName){
		NoteSet35[] nts = members35(rootedChordName);
		String[] out = new String[nts.length];
		for(int i=0;i<out.length;i++){
			out[i] = nts[i].toString();
		}
		return out;
	}

	/**
	 * For each semitone offset, finds the first chord tone with the same pitch class and spells it
	 * from the root at octave 0. The spelling is p8 times the octave count, plus the type's
	 * interval unless the match is the root. For example, with reference offsets 0, 4 and 7, an
	 * input of 16 matches j=1 (16-4=12, so o=1), giving one octave plus the first interval.
	 * Offsets that match no chord tone stay empty strings.
	 */
	public static String[] members(String rootedChordName,int[] intervals_st,MusicConstants.Language la){
		String chordTypeName = ChordAnalyzer.chordTypeName(rootedChordName);
		int[] ref_intervals_st = ChordAnalyzer.intervals_st(ChordType.at(chordTypeName));
		Interval[] intervals = ChordType.at(chordTypeName).intervals;
		NoteSet35 root35 = ChordAnalyzer.root35(rootedChordName);
		FullNote fullRoot = new FullNote(root35,0);
		String[] out = new String[intervals_st.length];
		for(int i=0;i<out.length;i++){
			out[i] = "";
			for(int j=0;j<ref_intervals_st.length;j++){
				if((intervals_st[i]-ref_intervals_st[j])%12==0){
					int o = (intervals_st[i]-ref_intervals_st[j])/12;
					Interval interval = Interval.p8.times(o);
					if(j>0){
						interval = interval.addInterval(intervals[j-1]);
					}
					out[i] = fullRoot.addInterval(interval).toString(la);
					break;
				}
			}
		}
		return out;
	}
	
	/**
	 * Each interval string is parsed by Interval.parseFull and added to the root placed at octave
	 * 0.
	 */
	public static String[] members(String rootedChordName,String[] intervals,MusicConstants.Language la){
		String[] out = new String[intervals.length];
		NoteSet35 root35 = ChordAnalyzer.root35(rootedChordName);
		FullNote fullRoot = new FullNote(root35,0);
		for(int i = 0;i<out.length;i++){
			out[i] = fullRoot.addInterval(Interval.parseFull(intervals[i])).toString(la);
		}
		return out;
	}
	
	/**
	 * Gives the semitone offsets of all members in the same order as members: 0 for the root, then
	 * each interval's st.
	 */
	public static int[] intervals_st(ChordType t){
		int[] out = new int[t.intervals.length+1];
		out[0]= 0;
		for(int i = 1;i<out.length;i++){
			out[i] = t.intervals[i-1].st;
		}
		return out;
	}
	
	public static String rootName(String rootedChordName){
		return rootedChordName.substring(0, 1);
	}
	/**
	 * Returns the second character only when it is ♯ or ♭; otherwise, or for a one-character name,
	 * it returns an empty string.
	 */
	public static String accName(String rootedChordName){
		String out = "";
		if(rootedChordName.length()>1){
			out = rootedChordName.substring(1, 2);
			if(!out.equals("♯")&&!out.equals("♭")){
				out = "";
			}
		}
		return out;
	}
	
	public static String octaveName(String rootedChordName){
		int N = rootedChordName.length();
		return rootedChordName.substring(N-1,N);
	}
	/**
	 * Reads only the last character, so octaves above 9 cannot be read, and parseInt throws
	 * NumberFormatException when that character is not a digit.
	 */
	public static int octave(String rootedChordName){
		int N = rootedChordName.length();
		return Integer.parseInt(rootedChordName.substring(N-1,N));
	}
	/**
	 * Returns everything after the root and any accidental; for example, C♯m gives m and Cm gives
	 * m.
	 */
	public static String chordTypeName(String rootedChordName){
		String rootName = rootedChordName.substring(0, 1);
		String accName = accName(rootedChordName);
		if(accName.equals("♯")||accName.equals("♭")){
			rootName +=accName;
		}
		return rootedChordName.substring(rootName.length(), rootedChordName.length());
	}
	/**
	 * Splits the name into root, accidental (or an empty string) and the rest, using the same
	 * rules as rootName, accName and chordTypeName.
	 */
	public static String[] splitRootedChordName(String rootedChordName){
		String[] out = new String[3];
		out[0] = rootedChordName.substring(0, 1);
		out[1] = "";
		int L=1;
		if(rootedChordName.length()>1){
			String acc = rootedChordName.substring(1, 2);
			if(acc.equals("♯")||acc.equals("♭")){
				out[1] = String.valueOf(acc);
				L=2;
			}
		}
		int N = rootedChordName.length();
		out[2] = rootedChordName.substring(L, N);
		return out;
	}
	
	public static NoteSet35 root35(String rootedChordName){
		return NoteSet35.at(note7(rootedChordName),accValue(rootedChordName));
	}
	public static NoteSet7 note7(String rootedChordName){
		return NoteSet7.valueOf(rootName(rootedChordName));
	}
	public static int accValue(String rootedChordName){
		return Accident.unicode_2_value(accName(rootedChordName));
	}
	
	/**
	 * Compares pitch names as strings, so the octave of member plays no part.
	 */
	public static boolean isMember(FullNote member,String rootedChordName){
		String[] members = ChordAnalyzer.members(rootedChordName);
		return Numpi.belongsTo(members, member.note35.toString());
	}
	
	/**
	 * Looks for a chord tone strictly above ref, first within ref's octave and then one octave
	 * higher. A null ref starts from C at octave 0. For example, with member st values 0, 4 and 7
	 * and ref.spn equal to 4*12+4, only 7 gives a positive difference (3), so that tone is
	 * returned at octave 4.
	 */
	public static FullNote nextMember(FullNote ref,String rootedChordName){
		if(ref==null)
			ref = new FullNote(NoteSet7.C,0,0);
		
		NoteSet35[] ns35 = ChordAnalyzer.members35(rootedChordName);
		FullNote out;
		int oct = ref.oct;
		int N = ns35.length;
		{//same octave
			ArrayList<Integer> diffs = new ArrayList<Integer>();
			ArrayList<Integer> args = new ArrayList<Integer>();
			for(int i=0;i<N;i++){
				int diff = ns35[i].st+oct*12-ref.spn;
				// A strictly positive difference skips a tone equal to ref, so the result always
				// moves upward.
				if(diff>0){
					diffs.add(diff);
					args.add(i);
				}
			}
			if(diffs.size()>0){
				// args keeps the member index for each stored difference, so the position returned
				// over diffs maps back to a chord tone.
				int minpos = NumpiL.posmin_i(diffs);
				out = new FullNote(ns35[args.get(minpos)],oct);
				return out;
			}}
		//next octave
		{
			ArrayList<Integer> diffs = new ArrayList<Integer>();
			ArrayList<Integer> args = new ArrayList<Integer>();
			for(int i=0;i<N;i++){
				int diff = ns35[i].st+(oct+1)*12-ref.spn;
				if(diff>0){
					diffs.add(diff);
					args.add(i);
				}
			}
			int minpos = NumpiL.posmin_i(diffs);
			out = new FullNote(ns35[args.get(minpos)],oct+1);
			return out;
		}

	}
	
	/**
	 * Mirrors nextMember going downward: differences below zero are stored as positive distances,
	 * first within member's octave and then one octave lower. member is read without a null check,
	 * so it must not be null.
	 */
	public static FullNote prevMember(FullNote member,String rootedChordName){
		NoteSet35[] ns35 = ChordAnalyzer.members35(rootedChordName);
		FullNote out;
		int oct = member.oct;
		int N = ns35.length;
		{//same octave
			ArrayList<Integer> diffs = new ArrayList<Integer>();
			ArrayList<Integer> args = new ArrayList<Integer>();
			for(int i=0;i<N;i++){
				int diff = ns35[i].st+oct*12-member.spn;
				if(diff<0){
					diffs.add(-diff);
					args.add(i);
				}}
			if(diffs.size()>0){
				int minpos = NumpiL.posmin_i(diffs);
				out = new FullNote(ns35[args.get(minpos)],oct);
				return out;
			}}
		//previous octave
		{
			ArrayList<Integer> diffs = new ArrayList<Integer>();
			ArrayList<Integer> args = new ArrayList<Integer>();
			for(int i=0;i<N;i++){
				int diff = ns35[i].st+(oct-1)*12-member.spn;
				if(diff<0){
					diffs.add(-diff);
					args.add(i);
				}
			}
			int minpos = NumpiL.posmin_i(diffs);
			out = new FullNote(ns35[args.get(minpos)],oct-1);
			return out;
		}
	}
	
}
