/*
 * Wraps the GMT calendar from ParseDate.parseToGmtCalendar in a DATETIME value, so date and
 * datetime columns share one parsing routine and differ only in the value class and the reported
 * type.
 */
package cnd.google.visualization.datasource.datatable;

import com.google.visualization.datasource.datatable.value.DateTimeValue;
import com.google.visualization.datasource.datatable.value.Value;
import com.google.visualization.datasource.datatable.value.ValueType;

import java.text.ParseException;

/**
 * Parses "Date(y,m,d,h,mi,s)" text, months from 0, into a DATETIME value through
 * Helper.looseGetDateFromString.
 */
public class ParseDateTime implements IValueParse {
  public Value parse(final String v) throws ParseException {
	  return new DateTimeValue(ParseDate.parseToGmtCalendar(v));
  }
  
  public ValueType getType() {
	  return ValueType.DATETIME;
  }
}
