/*
 * Column converter for TEXT: convert returns null as null, a String unchanged and anything else as
 * its toString, and addToTableRow adds that text as a cell.
 */
package cnd.google.visualization.datasource.json;

import com.google.visualization.datasource.datatable.TableRow;
import com.google.visualization.datasource.datatable.value.ValueType;

public class OneJsonStringToOneDataTableRowColumn implements IOneJsonObjectToOneDataTableRowColumn {
	public static final ValueType valueType = ValueType.TEXT;
	  
	public ValueType getValueType() { return valueType; }
	
	public Object convert(final Object obj) {
		if(obj==null)
			  return null;
		  
		if(obj instanceof String)
			  return obj;
		
		return obj.toString();
	}
	
	public void addToTableRow(final TableRow tr, final Object obj) {
		 // A null obj makes convert return null, so the toString call here throws
		 // NullPointerException.
		 tr.addCell(convert(obj).toString());
	}
}
