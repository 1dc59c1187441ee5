/*
 * Contract for turning one cell's text into a typed Value and reporting the ValueType it produces.
 */
package cnd.google.visualization.datasource.datatable;

import com.google.visualization.datasource.datatable.value.Value;
import com.google.visualization.datasource.datatable.value.ValueType;

import java.text.ParseException;

public
interface IValueParse {
	Value parse(String v) throws ParseException;
	ValueType getType();
}
