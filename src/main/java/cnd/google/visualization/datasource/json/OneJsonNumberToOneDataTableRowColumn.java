/*
 * Column converter for NUMBER: convert leaves null and Double as they are and otherwise parses
 * toString with Double.valueOf, so an Integer 3 becomes 3.0 and non-numeric text throws
 * NumberFormatException.
 */
package cnd.google.visualization.datasource.json;

import com.google.visualization.datasource.datatable.TableRow;
import com.google.visualization.datasource.datatable.value.ValueType;

public class OneJsonNumberToOneDataTableRowColumn implements IOneJsonObjectToOneDataTableRowColumn {
  public static final ValueType valueType = ValueType.NUMBER;  	  
  
  public ValueType getValueType() { return valueType; }
  
  public Object convert(final Object obj) {
	  if(obj==null)
		  return obj;
	  
	  if(obj instanceof Double)
		  return obj;
	  
	  
	  return Double.valueOf(obj.toString());
  }
  
  public void addToTableRow(final TableRow tr, final Object obj) {
	 tr.addCell((Double)convert(obj));
  }
}
