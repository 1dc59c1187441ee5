/*
 * Contract for one column converter: its ValueType, normalising a raw JSON value with convert, and
 * appending that value to a TableRow as a cell.
 */
package cnd.google.visualization.datasource.json;

import com.google.visualization.datasource.datatable.TableRow;
import com.google.visualization.datasource.datatable.value.ValueType;

public interface IOneJsonObjectToOneDataTableRowColumn {
  ValueType getValueType();
  Object convert(Object o);
  void addToTableRow(TableRow tr, Object o);
}
