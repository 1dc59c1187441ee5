/*
 * Checks Helper.looseGetDateFromString on a full six-group date, on a lone year, and on text with
 * no digit groups at all, which must be rejected with a ParseException.
 */
package cnd.google.visualization.datasource.datatable;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.util.Date;

import org.junit.Test;

public class HelperTest {
  // job 7: months count from 0, all in UTC
  @Test public void looseDateReadsDigitGroupsAsUtc() throws Exception {
    assertEquals(new Date(1331806830000L), Helper.looseGetDateFromString("Date(2012,2,15,10,20,30)"));
    assertEquals(new Date(1325376000000L), Helper.looseGetDateFromString("2012"));
  }

  @Test(expected = ParseException.class) public void looseDateWithoutDigitsThrows() throws Exception {
    Helper.looseGetDateFromString("Date()");
  }
}
