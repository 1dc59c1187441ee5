/*
 * Gson deserializer that reads strings of the form Date(yyyy,MM,dd,HH,mm,ss) into an ICU
 * GregorianCalendar. deserialize returns null for a missing or empty element, otherwise parses
 * with the SimpleDateFormat held by the instance and wraps any failure in JsonParseException.
 */
package cnd.google.visualization.datasource.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ibm.icu.util.GregorianCalendar;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonDateTimeDeserializer implements JsonDeserializer<GregorianCalendar> {
  private DateFormat df;

  public JsonDateTimeDeserializer() {
	  // The quoted parts match the literal text Date( and ); e.g. "Date(2012,03,04,10,20,30)"
	  // reads as March 4, 10:20:30 in the JVM default time zone.
	  df = new SimpleDateFormat("'Date('yyyy,MM,dd,HH,mm,ss')'");
  }
  
  private GregorianCalendar parseDateTime(final String val) throws ParseException {
	  final Date date = df.parse(val);
	  // The parsed instant is copied into a new ICU calendar that uses the default zone and
	  // locale.
	  final GregorianCalendar gc = new GregorianCalendar();
	  gc.setTime(date);
	  return gc;
  }
  @Override
  public GregorianCalendar deserialize(
    JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
    throws JsonParseException {
    
	try {	      
		  if(json == null)
			  return null;
		  
		  final String jsonStr = json.getAsString();
		  if(jsonStr.isEmpty())
			  return null;

		  System.out.println("jsonSTR = "+jsonStr);
		  
		  return parseDateTime(jsonStr);
      } catch(Exception e) {
          throw new JsonParseException(e);
      }	    
  }
}
