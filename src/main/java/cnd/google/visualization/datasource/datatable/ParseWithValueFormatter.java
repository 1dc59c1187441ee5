/*
 * Adapts a ValueFormatter to IValueParse: both the parsed Value and the reported type come
 * straight from the wrapped formatter, so one formatter object fixes a column's type and how its
 * text is read.
 */
package cnd.google.visualization.datasource.datatable;

import com.google.visualization.datasource.datatable.ValueFormatter;
import com.google.visualization.datasource.datatable.value.Value;
import com.google.visualization.datasource.datatable.value.ValueType;

public class ParseWithValueFormatter implements IValueParse {
  private ValueFormatter formatter;
  
  public ParseWithValueFormatter (ValueFormatter formatter) {
	  this.formatter = formatter;
  }
  
  public Value parse(final String v) {
	  return formatter.parse(v);
  }
  
  public ValueType getType() {
	  return formatter.getType();
  }
}
