/*
 * Converts accidentals between symbol strings, ASCII signs and semitone offsets from -2 to 2.
 */
package com.symebex.music;

public enum Accident {
	DOUBLE_BEMOLLE("♭♭",-2),
	BEMOLLE("♭",-1),
	BEQUADRO("♮",0),
	DIESIS("♯",1),
	DOUBLE_DIESIS("♯♯",2);
	String unicode;
	int st;
	Accident(String s,int st){
		this.unicode=s;this.st=st;
	}
	
	public static Accident at(String s){
		for(Accident acc:Accident.values()){
			if(acc.unicode.equals(s)){
				return acc;
			}
		}
		// A string that matches no symbol gives BEQUADRO, never null.
		return Accident.BEQUADRO;
	}
	public static String value_2_unicode(int value){
		String out="";
		switch(value){
		case -2:
			out = "♭♭";
			break;
		case -1:
			out = "♭";
			break;
		case 0:
			// A natural becomes an empty string, so it shows no sign, unlike the ♮ held by
			// BEQUADRO.
			out = "";
			break;
		case 1:
			out = "♯";
			break;
		case 2:
			out = "♯♯";
			break;
		default:
			out = "";
			break;
		}
		return out;
	}
	public static int unicode_2_value(String unicode){
		// Only a single ♭ or ♯ is recognised here; double signs and any other text give 0.
		return unicode.equals("♭")?-1:(unicode.equals("♯")?1:0);
	}
	public static int ascii_2_value(String ascii){
		return ascii.equals("b")?-1:(ascii.equals("#")?1:0);
	}
}
