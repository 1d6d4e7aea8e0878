/*
 * Wraps GregorianCalendar with day-level helpers for two text forms: compact "yyyyMMdd", called
 * standard here, and dashed "yyyy-MM-dd". Compact strings usually pass through insertDashes into
 * the String constructor, which parses them at fixed substring offsets. Getters expose the year,
 * the 0-based month and the day of month, and most comparisons are built on them, while isBetween
 * uses Calendar's own compareTo.
 */
package com.symebex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MyDate extends GregorianCalendar {


	private static final String[] MESI = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", 
            							"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	private static final String[] MESI_IT = { "Gen", "Feb", "Mar", "Apr", "Mag", "Giu", 
            							 	  "Lug", "Ago", "Set", "Ott", "Nov", "Dic" };
	/**
	 * Fixed month lengths with February at 28, read only by diffDays_standard, which therefore
	 * counts no leap day.
	 */
	private static final int[] LUNGHEZZA_MESI = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	/**
	 * An empty string skips parsing and leaves the calendar at the moment of construction; any
	 * other string must be dashed "yyyy-MM-dd", with the month 1-based.
	 */
	public MyDate(String dateStr) {
		super();
		if ( !"".equals(dateStr) ) {
			try {
				setDate(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public static MyDate new_fromStandard(String std) {
		return new MyDate(MyDate.insertDashes(std));
	}

	/**
	 * Only year, month and day are copied; the time-of-day fields keep their values from the
	 * moment super() ran.
	 */
	public MyDate(GregorianCalendar gc) {
		super();
		final int anno = gc.get(Calendar.YEAR);
		final int mese = gc.get(Calendar.MONTH);
		final int giorno = gc.get(Calendar.DAY_OF_MONTH);
		set(anno, mese, giorno);
	}


	public void setDate(String dateStr) throws ParseException {
		final int anno = MyDate.parse_year(dateStr);
		final int mese = MyDate.parse_month(dateStr);
		final int giorno = MyDate.parse_day(dateStr);
		set(anno, mese-1, giorno);
	}
	
	
	/**
	 * Takes two compact strings and recurses with them swapped if the first is the later date, so
	 * the result is never negative. Each date becomes a day-of-year built from LUNGHEZZA_MESI, and
	 * each whole year counts as 365 days.
	 */
	public static int diffDays_standard(final String s1, final String s2) {
		final MyDate s1_md = new MyDate(MyDate.insertDashes(s1));
		final MyDate s2_md = new MyDate(MyDate.insertDashes(s2));
		if ( s1_md.isAfter(s2_md) ) {
			return MyDate.diffDays_standard(s2, s1);
		}
		final int y1 = parse_year(s1);
		final int m1 = parse_month_nodash(s1);
		final int d1 = parse_day_nodash(s1);
		final int y2 = parse_year(s2);
		final int m2 = parse_month_nodash(s2);
		final int d2 = parse_day_nodash(s2);
		int ref1 = 0;
		int ref2 = 0;
		for ( int nn=0; nn<m1-1; nn++ ) { ref1 += MyDate.LUNGHEZZA_MESI[nn]; }
		ref1 += d1;
		for ( int nn=0; nn<m2-1; nn++ ) { ref2 += MyDate.LUNGHEZZA_MESI[nn]; }
		// Example: month 3, day 5 gives ref 31+28+5=64, and the same month and day one year later
		// gives 365+64-64=365.
		int delta = (y2-y1)*365 + d2 + ref2 - ref1;
		return delta;
	}

	
	public static MyDate oggi() {
		return new MyDate(new GregorianCalendar());
	}

	
	/**
	 * Start is inclusive and stop is exclusive. compareTo is Calendar's, so it compares full
	 * instants including the time of day, unlike isAfter.
	 */
	public static boolean isBetween_nodash(String check, String start, String stop) {
		MyDate check_md = new MyDate(MyDate.insertDashes(check));
		MyDate start_md = new MyDate(MyDate.insertDashes(start));
		MyDate stop_md = new MyDate(MyDate.insertDashes(stop));
		return ( check_md.compareTo(start_md) >= 0 && check_md.compareTo(stop_md) < 0 );
	}


	private static int parse_year(String str) {
		return Integer.parseInt(str.substring(0,4));
	}

	private static int parse_month(String str) {
		return Integer.parseInt(str.substring(5,7));
	}

	private static int parse_day(String str) {
		return Integer.parseInt(str.substring(8,10));
	}
	
	private static int parse_month_nodash(String str) {
		return Integer.parseInt(str.substring(4,6));
	}

	private static int parse_day_nodash(String str) {
		return Integer.parseInt(str.substring(6,8));
	}

	public static String makeStandard(int y, int m, int d) {
		String ystr;
		// Years below 2000 are shifted into the 2000s, so 24 becomes 2024, while 2024 stays as it
		// is.
		ystr = Integer.toString((y < 2000 ? y + 2000 : y));
		String mstr = Integer.toString((m+1));
		if ( m < 9 ) {
			mstr = "0" + mstr;
		}
		String dstr = Integer.toString(d);
		if ( d < 10 ) {
			dstr = "0" + dstr;
		}
		String str = ystr + mstr + dstr;
		return str;
	}

	
	public static String oggiMilano() {
		Date date = new Date();
		java.text.SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ITALIAN);
		String oggi_milan = df.format(date);
		return oggi_milan;
	}


	public static String insertDashes(String str)  {
		return  str.substring(0,4) +  
				"-" +
				str.substring(4,6) +
				"-" +
				str.substring(6,8);
	}
	
	
	/**
	 * Reads an Italian month abbreviation from the first three characters and a two-digit year at
	 * offsets 4-6. For example, "Mag 24" gives index 4 and year 24, and makeStandard turns that
	 * into the first day of that month.
	 */
	public static String conv_ItaShort_to_standard(String d) {
		int nn = 0;
		String mese = d.substring(0, 3);
		while ( nn < 12 ) {
			if ( !mese.equals(MyDate.MESI_IT[nn]) ) {
				nn++;
			} else {
				break;
			}
		}
		final int anno = Integer.parseInt(d.substring(4,6));
		return MyDate.makeStandard(anno, nn, 1);
	}
	
	
	public String toStandard() {
		return MyDate.makeStandard(this.anno(), this.mese(), this.giorno());
	}

	public int giorno() {
		return this.get(Calendar.DAY_OF_MONTH);
	}


	public int mese() {
		return this.get(Calendar.MONTH);
	}
	

	public String nomeMese() {
		return MyDate.MESI[this.mese()];
	}


	public int anno() {
		return this.get(Calendar.YEAR);
	}
	
	
	public int giornosett() {
		return this.get(Calendar.DAY_OF_WEEK);  // Sunday = 1, Monday = 2, ... Saturday = 7
	
	
	}

	public int quarter() {
		// Integer division maps 0-based months to quarters: months 0-2 give 1, and month 7 gives
		// 7/3+1=3.
		return (int) Math.floor(this.mese() / 3) + 1;
		}

	
	public boolean isMonday() {
		return this.giornosett() == 2; // Sunday = 1, Monday = 2, ... Saturday = 7
	}
	

	public boolean isFriday() {
		return this.giornosett() == 6; // Sunday = 1, Monday = 2, ... Saturday = 7
	}

	
	public boolean isFirstOfMonth(MyDate myd) {
		return this.mese() != myd.mese();
	}
	
	
	/**
	 * Compares DAY_OF_WEEK numbers: with this date on Sunday (1) and myd on Saturday (7), 1 < 7
	 * gives true.
	 */
	public boolean isFirstOfWeek(MyDate myd) {
		return this.giornosett() < myd.giornosett();
	}
	
	
	public boolean isFirstOfQuarter(MyDate myd) {
		return this.quarter() != myd.quarter();
	}
	
	
	public boolean isFirstOfYear(MyDate myd) {
		return this.anno() != myd.anno();
	}
	
	
	public boolean isLastOfMonth(MyDate myd) {
		return this.mese() != myd.mese();
	}
	
	
	public boolean isLastOfWeek(MyDate myd) {
		return this.giornosett() > myd.giornosett();
	}
	
	
	public boolean isLastOfQuarter(MyDate myd) {
		return this.quarter() != myd.quarter();
	}
	
	
	public boolean isLastOfYear(MyDate myd) {
		return this.anno() != myd.anno();
	}
	
	
	public boolean isYesterday() {
		final int tradMonthInt = this.get(Calendar.MONTH) ;
		final int tradDayInt = this.get(Calendar.DAY_OF_MONTH);
		// Steps back one day from now, rolling over month and year if needed, and compares only
		// year, month and day.
		return oggi().goForthNDays(-1).uguale(this);
	}
	
	
	/**
	 * True only when this date is in the previous year, in the same month, and within three days
	 * of today's day of month.
	 */
	public boolean is365DaysAgo() {
		final int oggi_mese = MyDate.oggi().get(Calendar.MONTH);  // goes 0, ..., 11
		final int oggi_giorno = MyDate.oggi().get(Calendar.DAY_OF_MONTH);
		final int oggi_anno = MyDate.oggi().get(Calendar.YEAR);
		final int mese = mese();
		final int giorno = giorno();
		final int anno = anno();
		boolean out = false;
		if ( oggi_anno != anno + 1 ) {
			out = false;
		} else if ( oggi_mese != mese ) {
			out = false;
		} else if ( Math.abs(oggi_giorno - giorno) <= 3 ) {
			out = true;
		}
		return out;
	}
	
	
	public boolean isBefore(MyDate date) {
		return date.isAfter(this);
	}
	
	/**
	 * Checks year, then month, then day, ignoring the time of day, so two calendars on the same
	 * day are never after each other.
	 */
	public boolean isAfter(MyDate date) {
		if ( this.anno() > date.anno() ) {
			return true;
		} else {
			if ( this.anno() == date.anno() ) {
				if ( this.mese() > date.mese() ) {
					return true;
				} else if ( this.mese() == date.mese() ) {
					if ( this.giorno() > date.giorno() ) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	public boolean uguale(MyDate date) {
		return 	date.giorno() == this.giorno() && 
				date.mese() == this.mese() &&
				date.anno() == this.anno();
	}

	
	public boolean isBetween(MyDate start, MyDate stop) {
		return ( this.compareTo(start) >= 0 && this.compareTo(stop) < 0 );
	}
	

	public void print() {
		System.out.println("giorno: " + this.giorno() + ", mese: " + this.mese() + ", anno: " + this.anno());
	}
	
	public MyDate goBackNMonths(int n) {
		MyDate nMonthsAgo = new MyDate(this);
		nMonthsAgo.add(Calendar.MONTH, -n);
		return nMonthsAgo;
	}

	public MyDate goForthNDays(int n) {
		MyDate nDaysAhead = new MyDate(this);
		nDaysAhead.add(Calendar.DAY_OF_MONTH, n);
		return nDaysAhead;
	}

}
