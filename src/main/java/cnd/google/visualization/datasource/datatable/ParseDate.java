package cnd.google.visualization.datasource.datatable;

import com.google.visualization.datasource.datatable.value.DateValue;
import com.google.visualization.datasource.datatable.value.Value;
import com.google.visualization.datasource.datatable.value.ValueType;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;

import java.text.ParseException;

/**
 * Parses "Date(y,m,d)" text, months from 0, into a DATE value through Helper.looseGetDateFromString.
 */
public class ParseDate implements IValueParse {
  public Value parse(final String v) throws ParseException {
	  return new DateValue(parseToGmtCalendar(v));
  }
  
  /**
   * The library's date values take only GMT calendars.
   */
  static GregorianCalendar parseToGmtCalendar(final String v) throws ParseException {
	  final GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	  gc.setTime(Helper.looseGetDateFromString(v));
	  return gc;
  }
  
  public ValueType getType() {
	  return ValueType.DATE;
  }
}
