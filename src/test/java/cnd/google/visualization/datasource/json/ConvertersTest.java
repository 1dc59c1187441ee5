/*
 * Exercises the three JSON-to-cell converters, each of which appends one cell to a shared
 * TableRow. The finished row must then be accepted by a DataTable whose columns are TEXT, NUMBER
 * and DATETIME in that order. A second test checks how the DateTime converter treats empty and
 * malformed text.
 */
package cnd.google.visualization.datasource.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParseException;
import com.google.visualization.datasource.datatable.ColumnDescription;
import com.google.visualization.datasource.datatable.DataTable;
import com.google.visualization.datasource.datatable.TableRow;
import com.google.visualization.datasource.datatable.value.ValueType;

import org.junit.Test;

public class ConvertersTest {
  // jobs 10, 11 and 12: one row from the three converters fits a table of those types
  @Test public void threeConvertersBuildOneRow() throws Exception {
    TableRow tr = new TableRow();
    new OneJsonStringToOneDataTableRowColumn().addToTableRow(tr, "north");
    new OneJsonNumberToOneDataTableRowColumn().addToTableRow(tr, Integer.valueOf(3));
    // The month group 03 in this text is expected to appear as 03 in the printed value below.
    new OneJsonDateTimeToOneDataTableRowColumn().addToTableRow(tr, "Date(2012,03,15,10,20,30)");
    assertEquals(3, tr.getCells().size());
    assertEquals(ValueType.TEXT, tr.getCell(0).getType());
    assertEquals("north", tr.getCell(0).getValue().toString());
    // The Integer 3 comes back as a Double, so the number converter widens its input.
    assertEquals(3.0, (Double) tr.getCell(1).getValue().getObjectToFormat(), 0);
    assertEquals("2012-03-15 10:20:30", tr.getCell(2).getValue().toString());
    DataTable dt = new DataTable();
    dt.addColumn(new ColumnDescription("A", ValueType.TEXT, "a"));
    dt.addColumn(new ColumnDescription("B", ValueType.NUMBER, "b"));
    dt.addColumn(new ColumnDescription("C", ValueType.DATETIME, "c"));
    // addRow checks each cell's type against its column, so this passes only if the converters
    // produced TEXT, NUMBER and DATETIME in this order.
    dt.addRow(tr);
  }

  // job 13: the deserializer behind the DateTime converter
  @Test public void dateTimeDeserializerGivesNullForEmptyAndThrowsForBadText() {
    OneJsonDateTimeToOneDataTableRowColumn conv = new OneJsonDateTimeToOneDataTableRowColumn();
    // Empty text yields no value rather than an exception.
    assertNull(conv.convert(""));
    try {
      // Text holding only a year group must be rejected with a JsonParseException.
      conv.convert("Date(2012)");
      throw new AssertionError("no exception");
    } catch (JsonParseException expected) {
    }
  }
}
