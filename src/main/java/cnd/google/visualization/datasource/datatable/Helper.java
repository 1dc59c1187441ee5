/*
 * Loosely parses a date or datetime string: runs of non-digit characters separate the numbers, and
 * the first one to six numbers become the year, month, day, hour, minute and second of a UTC Date.
 * Missing trailing fields default to month 0, day 1 and zero time.
 */
package cnd.google.visualization.datasource.datatable;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

public class Helper {
		/**
		 * Matches one or more non-digits, so "2012-03-04 10:20" splits into 2012, 03, 04, 10 and
		 * 20.
		 */
		private static Pattern pattern = Pattern.compile("[\\D]+");
		
		/**
		 * Rejects the input with a ParseException at offset 0, quoting the whole string, when no
		 * number is left.
		 */
		private static void throwIfLenLO1(int len, String s) throws ParseException {
			if (len<1)
				throw new ParseException("Unexpected date/datetime token ["+s+"]",0);
		}
		
	    public static Date looseGetDateFromString(String s) throws ParseException {
	    	String[] words = pattern.split(s);
	    	int len = words.length;
	    	throwIfLenLO1(len, s);
			
	    	int start = 0;
	    	if(words[0].equals("")) { // skip the empty token produced when the string starts with a separator
	    		start++;
	    		len--;
	    	}
	    	// Checked again because a lone empty token, as from an empty string, leaves zero
	    	// numbers after the skip.
	    	throwIfLenLO1(len, s);
	    	// Groups beyond the sixth, such as milliseconds, are ignored.
	    	if (len>6)
	    		len = 6;
	    	
	    	Date ret = null;
			// Each number goes to Date.UTC unchanged except the year, which is reduced by 1900;
			// e.g. "2012/3/4" gives Date.UTC(112, 3, 4, 0, 0, 0). A number too large for int
			// throws NumberFormatException, not ParseException.
			switch (len) {
	    	case 1:
	    		ret = new Date(Date.UTC(Integer.parseInt(words[start])-1900, 0, 1, 0, 0, 0));
	    		break;
	    	case 2:    		
	    		ret = new Date(Date.UTC(Integer.parseInt(words[start])-1900, Integer.parseInt(words[start+1]), 1, 0, 0, 0));
	    		break;
	    	case 3:
	    		ret = new Date(Date.UTC(Integer.parseInt(words[start])-1900, Integer.parseInt(words[start+1]), Integer.parseInt(words[start+2]), 0, 0, 0));
	    		break;
	    	case 4:
	    		ret = new Date(Date.UTC(Integer.parseInt(words[start])-1900, 
								  	      Integer.parseInt(words[start+1]), 
								  	      Integer.parseInt(words[start+2]), 
								  	      Integer.parseInt(words[start+3]), 
								  	      0, 
								  	      0));
	    		break;
	    	case 5:
	    		ret = new Date(Date.UTC(Integer.parseInt(words[start])-1900, 
								  	      Integer.parseInt(words[start+1]), 
								  	      Integer.parseInt(words[start+2]), 
								  	      Integer.parseInt(words[start+3]), 
								  	      Integer.parseInt(words[start+4]), 
								  	      0));
	    		break;
	    	case 6:
	    		ret = new Date(Date.UTC(Integer.parseInt(words[start])-1900, 
								  	      Integer.parseInt(words[start+1]), 
								  	      Integer.parseInt(words[start+2]), 
								  	      Integer.parseInt(words[start+3]), 
								  	      Integer.parseInt(words[start+4]), 
								  	      Integer.parseInt(words[start+5])));
	    		break;
			}
	    	
			return ret;
	    }
	}
