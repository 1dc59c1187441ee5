/*
 * Column converter for DATETIME: convert passes null and ICU GregorianCalendar values through, and
 * otherwise feeds the value's toString to a Gson instance whose GregorianCalendar adapter is
 * JsonDateTimeDeserializer. addToTableRow then copies the calendar's fields into a DateTimeValue
 * cell.
 */
package cnd.google.visualization.datasource.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.visualization.datasource.datatable.TableRow;
import com.google.visualization.datasource.datatable.value.DateTimeValue;
import com.google.visualization.datasource.datatable.value.ValueType;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;

public class OneJsonDateTimeToOneDataTableRowColumn implements IOneJsonObjectToOneDataTableRowColumn {
  private Gson gson;
  public OneJsonDateTimeToOneDataTableRowColumn () {
       // Registering the adapter routes fromJson for GregorianCalendar.class to
       // JsonDateTimeDeserializer, so text must be in its Date(...) form.
       gson = new GsonBuilder()
               .registerTypeAdapter(GregorianCalendar.class, new JsonDateTimeDeserializer())
               .create();
  }
  
  public static final ValueType valueType = ValueType.DATETIME;  	  
  public ValueType getValueType() { return valueType; }
  
  public Object convert(final Object obj) {
	  if(obj==null)
		  return obj;
	  
	  if(obj instanceof GregorianCalendar)
		  return obj;

	  // Wrapping the text in a JsonPrimitive hands it to the deserializer as one string element;
	  // e.g. "Date(2012,03,04,10,20,30)" becomes a calendar for that local time.
	  return gson.fromJson(new JsonPrimitive(obj.toString()), GregorianCalendar.class);
  }
  
  /**
   * DateTimeValue takes only GMT calendars, so the cell is built from the calendar's fields.
   */
  public void addToTableRow(final TableRow tr, final Object obj) {
	  // A null obj or empty text yields a null calendar, and the get calls below then throw
	  // NullPointerException.
	  final GregorianCalendar gc = (GregorianCalendar)convert(obj);
	  tr.addCell(new DateTimeValue(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH),
			  gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), gc.get(Calendar.SECOND), gc.get(Calendar.MILLISECOND)));
  }
}
