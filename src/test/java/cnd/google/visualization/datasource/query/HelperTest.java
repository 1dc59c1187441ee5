/*
 * Runs Helper end to end: JSON text is loaded into a DataTable, a query string is parsed, and the
 * query is executed to give JSON back. The sample has one column of each type: string, number,
 * date, datetime and timeofday. Queries are checked on both load paths, the default one and the
 * one chosen by clearing useJackson. The tests also pin how the two paths differ on a malformed
 * date, and they cover column layout, the gc helper and the command-line entry point.
 */
package cnd.google.visualization.datasource.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.visualization.datasource.base.InvalidQueryException;
import com.google.visualization.datasource.datatable.DataTable;
import com.google.visualization.datasource.datatable.TableRow;
import com.google.visualization.datasource.datatable.value.ValueType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.ParseException;

import org.junit.Test;

public class HelperTest {
  /**
   * Shared column header; both samples append their rows to it, so they describe identical
   * columns.
   */
  static final String COLS = "{\"cols\":[{\"id\":\"A\",\"p\":{\"r\":1},\"type\":\"string\",\"label\":\"a\"},{\"id\":\"B\",\"type\":\"number\",\"label\":\"b\",\"p\":{}},"
      + "{\"id\":\"C\",\"type\":\"date\",\"label\":\"c\"},{\"id\":\"D\",\"type\":\"datetime\",\"label\":\"d\"},{\"id\":\"E\",\"type\":\"timeofday\",\"label\":\"e\"}],";
  /**
   * The third row's datetime cell has an f but no v, so it must load as a null cell.
   */
  static final String JSON = COLS + "\"rows\":["
      + "{\"c\":[{\"v\":\"x\"},{\"v\":3},{\"v\":\"Date(2012,2,15)\"},{\"v\":\"Date(2012,2,15,10,20,30)\"},{\"v\":\"[10,20,30]\"}]},"
      + "{\"c\":[{\"v\":\"y\"},{\"v\":4.5},{\"v\":\"Date(2013,0,1)\"},{\"v\":\"Date(2013,0,1,0,0,0)\"},{\"v\":\"[1,2,3]\"}]},"
      + "{\"c\":[{\"v\":\"x\"},{\"v\":2},{\"v\":\"Date(2011,11,31)\"},{\"f\":\"no v\"},{\"v\":\"[0,0,0]\"}]}]}";
  static final String BAD_DATE = COLS + "\"rows\":[{\"c\":[{\"v\":\"x\"},{\"v\":1},{\"v\":\"no date\"},{\"v\":\"Date(2012,2,15)\"},{\"v\":\"[1,2,3]\"}]}]}";

  /**
   * Clears the inherited useJackson flag before any load, so loadJson takes the other load path.
   */
  static class GsonHelper extends Helper {
    GsonHelper() { useJackson = false; }
  }

  // jobs 3, 8 and 9: each column type parsed through the parser the Helper maps it to
  @Test public void loadJsonReadsEveryColumnType() throws Exception {
    DataTable dt = new Helper().loadJson(JSON);
    assertEquals(3, dt.getNumberOfRows());
    TableRow row = dt.getRow(0);
    assertEquals("x", row.getCell(0).getValue().toString());
    assertEquals(3.0, ((Double) row.getCell(1).getValue().getObjectToFormat()), 0);
    assertEquals(ValueType.DATE, dt.getColumnDescription(2).getType());
    // Month 2 in the source text reads as March.
    assertEquals("2012-03-15", row.getCell(2).getValue().toString());
    assertEquals("2012-03-15 10:20:30", row.getCell(3).getValue().toString());
    assertEquals("10:20:30", row.getCell(4).getValue().toString());
    assertTrue(dt.getRow(2).getCell(3).isNull());
  }

  @Test public void parseQueryRejectsBadText() throws Exception {
    assertEquals(1, new Helper().parseQuery("select A").getSelection().getColumns().size());
    try {
      new Helper().parseQuery("select from where");
      throw new AssertionError("no exception");
    } catch (InvalidQueryException expected) {
    }
  }

  /**
   * Expected select * output: numbers print with a decimal point, timeofday cells become
   * four-number arrays ending in 0, and the null datetime cell leaves an empty slot between
   * commas.
   */
  static final String SELECT_ALL = "{\"cols\":[{\"id\":\"A\",\"label\":\"a\",\"type\":\"string\",\"pattern\":\"\"},"
      + "{\"id\":\"B\",\"label\":\"b\",\"type\":\"number\",\"pattern\":\"\"},{\"id\":\"C\",\"label\":\"c\",\"type\":\"date\",\"pattern\":\"\"},"
      + "{\"id\":\"D\",\"label\":\"d\",\"type\":\"datetime\",\"pattern\":\"\"},{\"id\":\"E\",\"label\":\"e\",\"type\":\"timeofday\",\"pattern\":\"\"}],"
      + "\"rows\":[{\"c\":[{\"v\":\"x\"},{\"v\":3.0},{\"v\":\"Date(2012,2,15)\"},{\"v\":\"Date(2012,2,15,10,20,30)\"},{\"v\":[10,20,30,0]}]},"
      + "{\"c\":[{\"v\":\"y\"},{\"v\":4.5},{\"v\":\"Date(2013,0,1)\"},{\"v\":\"Date(2013,0,1,0,0,0)\"},{\"v\":[1,2,3,0]}]},"
      + "{\"c\":[{\"v\":\"x\"},{\"v\":2.0},{\"v\":\"Date(2011,11,31)\"},,{\"v\":[0,0,0,0]}]}]}";
  /**
   * Only the rows dated 2012-03-15 and 2013-01-01 pass the filter; the row dated 2011-12-31 is
   * dropped.
   */
  static final String WHERE_DATE = "{\"cols\":[{\"id\":\"A\",\"label\":\"a\",\"type\":\"string\",\"pattern\":\"\"}],"
      + "\"rows\":[{\"c\":[{\"v\":\"x\"}]},{\"c\":[{\"v\":\"y\"}]}]}";

  // jobs 4 and 5: the same answers on both load paths
  @Test public void queriesGiveTheSameJsonOnBothPaths() throws Exception {
    // Both helpers must produce identical JSON text, so any difference between the load paths
    // fails as a string mismatch.
    for (Helper h : new Helper[] {new Helper(), new GsonHelper()}) {
      assertEquals(SELECT_ALL, h.parseAndExecuteQuery(JSON, "select *"));
      assertEquals(WHERE_DATE, h.parseAndExecuteQuery(JSON, "select A where C >= date '2012-03-15'"));
    }
    Helper h = new Helper();
    // The two x rows carry 3 and 2 in B, so the x group sums to 5.0 and is expected in row 0.
    DataTable sums = h.executeQueryDT(h.loadJson(JSON), h.parseQuery("select A, sum(B) group by A"));
    assertEquals("5.0", sums.getRow(0).getCell(1).getValue().toString());
  }

  @Test public void badDateCellIsNullWhenStreamingAndAbortsGson() throws Exception {
    // The default path turns an unparseable date into a null cell and keeps loading; the other
    // path aborts with a ParseException.
    assertTrue(new Helper().loadJson(BAD_DATE).getRow(0).getCell(2).isNull());
    try {
      new GsonHelper().loadJson(BAD_DATE);
      throw new AssertionError("no exception");
    } catch (ParseException expected) {
    }
  }

  @Test public void layoutOutOfOrderThrowsAndUnknownTypeIsText() throws Exception {
    try {
      // Here rows come before cols, which the loader rejects with an IOException.
      new Helper().loadJson("{\"rows\":[],\"cols\":[]}");
      throw new AssertionError("no exception");
    } catch (java.io.IOException expected) {
    }
    // The unknown type money falls back to TEXT, and the number 12 is kept as the text 12.
    DataTable dt = new Helper().loadJson("{\"cols\":[{\"id\":\"A\",\"type\":\"money\",\"label\":\"a\"}],\"rows\":[{\"c\":[{\"v\":12}]}]}");
    assertEquals(ValueType.TEXT, dt.getColumnDescription(0).getType());
    assertEquals("12", dt.getRow(0).getCell(0).getValue().toString());
  }

  @Test(timeout = 60000) public void gcReturnsAfterACollection() {
    Helper.gc();
  }

  @Test public void mainPrintsColumnAOfTheSample() {
    // Saved so the finally block can restore the real streams for later tests.
    PrintStream out = System.out;
    InputStream in = System.in;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(buf, true));
      // An empty stdin makes any read by main see end of input at once instead of blocking.
      System.setIn(new ByteArrayInputStream(new byte[0]));
      Helper.main(new String[] {"testdate.gcd"});
    } finally {
      System.setOut(out);
      System.setIn(in);
    }
    String printed = buf.toString();
    assertTrue(printed, printed.contains("TIME loadJson"));
    assertTrue(printed, printed.contains("RESULT:\n{\"cols\":[{\"id\":\"A\""));
    assertTrue(printed, printed.contains("{\"c\":[{\"v\":\"north\"}]},{\"c\":[{\"v\":\"south\"}]}"));
  }
}
