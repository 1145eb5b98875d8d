package de.alvatec.files.fits;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Date;

/**
 * One keyword of a FITS header, written as an 80-character card.<br>
 * Types: 1 comment, 2 string, 3 boolean, 4 integer, 5 real, 6 date. Numbers of both kinds are
 * kept as double, so getReal also serves integer keywords (NAXIS1) and getInt real ones.
 */
public class FitsKeyword {

	static final int COMMENT = 1;
	static final int STRING = 2;
	static final int BOOLEAN = 3;
	static final int INTEGER = 4;
	static final int REAL = 5;
	static final int DATE = 6;

	/** Dates are written in UTC as ISO date and time, e.g. 2024-03-01T21:15:02.500 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter
			.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);
	/** Reads ISO dates with or without time and fraction, and the TIFF form 2024:03:01 21:15:02 */
	private static final DateTimeFormatter DATE_PARSER = new DateTimeFormatterBuilder()
			.appendPattern("uuuu[-][:]MM[-][:]dd[['T'][' ']HH:mm[:ss]]")
			.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
			.parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
			.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
			.toFormatter();

	/**
	 * Comment keyword such as HISTORY or COMMENT; the text is the comment.
	 */
	public FitsKeyword(String name, String comment) {
		this.name = name;
		this.type = COMMENT;
		this.comment = comment;
	}

	/**
	 * String keyword. HISTORY and COMMENT stay comment keywords with value as their text.
	 */
	public FitsKeyword(String name, String value, String comment) {
		this(name, comment);
		if (name.equals("HISTORY") || name.equals("COMMENT")) {
			this.comment = value;
		} else {
			this.type = STRING;
			// a missing value is written as an empty string
			this.str = value == null ? "" : value;
		}
	}

	public FitsKeyword(String name, double value, String comment) {
		this(name, comment);
		setValue(value);
	}

	public FitsKeyword(String name, int value, String comment) {
		this(name, comment);
		setValue(value);
	}

	public FitsKeyword(String name, boolean value, String comment) {
		this(name, comment);
		this.type = BOOLEAN;
		this.bool = value;
	}

	public FitsKeyword(String name, Date value, String comment) {
		this(name, comment);
		this.type = DATE;
		this.date = value;
	}

	/**
	 * Copy, so that changing a copied header leaves the source alone.
	 */
	FitsKeyword(FitsKeyword k) {
		this(k.name, k.comment);
		type = k.type;
		str = k.str;
		real = k.real;
		bool = k.bool;
		date = k.date;
	}

	/**
	 * Reads one 80-character card. A card without "= " in columns 9 and 10 is a comment card.
	 * Numbers without '.' or exponent become integers; a value that is no number is kept as string.
	 */
	static FitsKeyword parse(String card) {
		String name = card.substring(0, 8).trim();
		if (!card.startsWith("= ", 8) || name.equals("HISTORY") || name.equals("COMMENT")) {
			return new FitsKeyword(name, card.substring(8).trim());
		}
		FitsKeyword k = new FitsKeyword(name, "");
		String v = card.substring(10);
		String rest;
		if (v.trim().startsWith("'")) {
			// string: a doubled quote stands for one quote, trailing blanks do not count
			StringBuilder sb = new StringBuilder();
			int i = v.indexOf('\'') + 1;
			while (i < v.length() && (v.charAt(i) != '\'' || v.startsWith("''", i))) {
				sb.append(v.charAt(i));
				i += v.startsWith("''", i) ? 2 : 1;
			}
			k.type = STRING;
			k.str = sb.toString().stripTrailing();
			rest = v.substring(Math.min(i + 1, v.length()));
		} else {
			int slash = v.indexOf('/');
			String text = (slash < 0 ? v : v.substring(0, slash)).trim();
			rest = slash < 0 ? "" : v.substring(slash);
			if (text.equals("T") || text.equals("F")) {
				k.type = BOOLEAN;
				k.bool = text.equals("T");
			} else {
				try {
					k.real = Double.parseDouble(text.replace('D', 'E'));
					k.type = text.matches("[+-]?\\d+") ? INTEGER : REAL;
				} catch (NumberFormatException e) {
					k.type = STRING;
					k.str = text;
				}
			}
		}
		rest = rest.trim();
		k.comment = rest.startsWith("/") ? rest.substring(1).trim() : "";
		return k;
	}

	/**
	 * The keyword as 80-character card, characters outside printable ASCII replaced by '?'.
	 */
	String toCard() {
		String card;
		if (type == COMMENT) {
			card = String.format("%-8s%s", name, comment);
		} else {
			String value = getString();
			if (type == STRING || type == DATE) {
				// strings start in column 11 and hold at least 8 characters
				value = String.format("%-20s", String.format("'%-8s'", value.replace("'", "''")));
			} else {
				value = String.format("%20s", value);
			}
			card = String.format("%-8s= %s", name, value) + (comment.isEmpty() ? "" : " / " + comment);
		}
		card = String.format("%-80s", card.replaceAll("[^ -~]", "?"));
		return card.substring(0, 80);
	}

	public String getName() {
		return name;
	}

	/**
	 * 1 comment, 2 string, 3 boolean, 4 integer, 5 real, 6 date
	 */
	public int getType() {
		return type;
	}

	/**
	 * The value as text; dates in ISO form, comment keywords give "".
	 */
	public String getString() {
		switch (type) {
		case STRING:
			return str;
		case DATE:
			return DATE_FORMAT.format(date.toInstant());
		case BOOLEAN:
			return bool ? "T" : "F";
		case INTEGER:
			return Long.toString((long) real);
		case REAL:
			return Double.toString(real);
		default:
			return "";
		}
	}

	public int getInt() {
		return (int) real;
	}

	public double getReal() {
		return real;
	}

	public boolean getBool() {
		return bool;
	}

	/**
	 * The date of a date keyword, or the date a string keyword holds (UTC).
	 * @throws java.time.format.DateTimeParseException if the string is no date
	 */
	public Date getDate() {
		if (type == DATE) {
			return date;
		}
		return Date.from(LocalDateTime.parse(str.trim(), DATE_PARSER).toInstant(ZoneOffset.UTC));
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Sets a real value; the keyword becomes a real keyword.
	 */
	public void setValue(double value) {
		type = REAL;
		real = value;
	}

	/**
	 * Sets an integer value; the keyword becomes an integer keyword.
	 */
	public void setValue(int value) {
		type = INTEGER;
		real = value;
	}

	private String name;
	private int type;
	private String comment;
	private String str;
	private double real;
	private boolean bool;
	private Date date;
}
