/*
 * Loads a DataTable from JSON with top-level cols and rows arrays and runs visualization query
 * strings against it, returning either the resulting DataTable or that table rendered as JSON
 * text. The constructor maps each column type name to an IValueParse; both loaders pick one parser
 * per column from that map, falling back to text, and apply it to every cell at that column's
 * position. createDT chooses between a streaming Jackson reader, the default through useJackson,
 * and a Gson tree reader. main is a timing harness that loads a file, runs select A and prints the
 * result.
 */
package cnd.google.visualization.datasource.query;

import cnd.google.visualization.datasource.datatable.IValueParse;
import cnd.google.visualization.datasource.datatable.ParseDate;
import cnd.google.visualization.datasource.datatable.ParseDateTime;
import cnd.google.visualization.datasource.datatable.ParseWithValueFormatter;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.visualization.datasource.DataSourceHelper;
import com.google.visualization.datasource.base.InvalidQueryException;
import com.google.visualization.datasource.datatable.ColumnDescription;
import com.google.visualization.datasource.datatable.DataTable;
import com.google.visualization.datasource.datatable.TableRow;
import com.google.visualization.datasource.datatable.ValueFormatter;
import com.google.visualization.datasource.datatable.value.Value;
import com.google.visualization.datasource.datatable.value.ValueType;
import com.google.visualization.datasource.query.Query;
import com.google.visualization.datasource.render.JsonRenderer;
import com.ibm.icu.util.ULocale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Loads DataTable JSON and applies visualization queries to it.
 */
public class Helper {
   /**
    * Parser for the "string" type and the fallback for any type name missing from the map, so
    * unknown columns become TEXT.
    */
   private IValueParse textParser = new ParseWithValueFormatter(ValueFormatter.createFromPattern(ValueType.TEXT, "TEXT-PATTERN", ULocale.ROOT));
   
   /**
    * Keys are the type strings from the JSON column descriptions, matched exactly, so "Number"
    * would fall back to text.
    */
   private Map<String, IValueParse> mapTypeToValueParse;
 
  public Helper() {
	  mapTypeToValueParse = new HashMap<String, IValueParse>();
	  mapTypeToValueParse.put("string", textParser);
	  ULocale ulocale = ULocale.ROOT;
	  mapTypeToValueParse.put("number", new ParseWithValueFormatter(ValueFormatter.createFromPattern(ValueType.NUMBER, null, ulocale)));
	  // Time of day is read as bracketed text, e.g. "[10,20,30]".
	  mapTypeToValueParse.put("timeofday", new ParseWithValueFormatter(ValueFormatter.createFromPattern(ValueType.TIMEOFDAY, "'['HH,mm,ss']'", ulocale)));
	  mapTypeToValueParse.put("datetime", new ParseDateTime());
	  mapTypeToValueParse.put("date", new ParseDate());
  }
  
  public Query parseQuery(final String tq)  throws InvalidQueryException  {
	  return DataSourceHelper.parseQuery(tq);
  }
  
   
   public DataTable loadJson(final String jsonData) throws Exception {
	   return createDT(jsonData);
   }
   
   public DataTable executeQueryDT(final DataTable dt, final Query query) throws Exception {
	   // Queries always run with ULocale.ROOT, whatever the JVM locale.
	   final ULocale loc = ULocale.ROOT;
	   
	   return DataSourceHelper.applyQuery(query, dt, loc);
   }   
      
   public String executeQuery(final DataTable dt, final Query query) throws Exception {	   
	   final DataTable dt2 = executeQueryDT(dt, query);
	   final CharSequence cs = JsonRenderer.renderDataTable(dt2, true, true, false);	   
	   return cs.toString();	   
   }
   
   /**
    * The String overloads parse the JSON again on every call; to run several queries on one table,
    * load it once with loadJson and use the DataTable overloads.
    */
   public DataTable executeQueryDT(final String jsonData, final Query query) throws Exception {	   
	   final DataTable dt = createDT(jsonData);
	   return executeQueryDT(dt, query);
   }   

   public String executeQuery(final String jsonData, final Query query) throws Exception {	   
	   final DataTable dt = createDT(jsonData);
	   return executeQuery(dt, query);
   }   
   
   /**
    * The query text is parsed before the JSON is loaded, so a malformed query fails without
    * reading any data.
    */
   public String parseAndExecuteQuery( final String jsonData, final String tq)  throws Exception {
	  return executeQuery(jsonData, parseQuery(tq));  
  }
   
   
   /**
    * Drops the only strong reference to a new object and calls System.gc until its weak reference
    * is cleared, so it blocks until at least one collection has reclaimed that object.
    */
   public static void gc() {
	  Object obj = new Object();
      WeakReference<Object> ref = new WeakReference<Object>(obj);
      obj = null;
      while(ref.get() != null) {
          System.gc();
      }
  }

   /**
    * Tokens are enum constants, so != is an exact check; Where names the parsing step in the
    * exception message.
    */
   static void checkTokenAndThrowIfNeeded(final String Where, final JsonToken token, final JsonToken expected) throws IOException {
       if (token != expected)
           throw new IOException("Unexepected token [" + token.toString() + "], expecting [" + expected.toString() + "]" + " at [" + Where + "]");
  }
   /**
    * Compares references with !=, so the check passes only when name is the same String object as
    * the literal; Jackson interns field names by default, which makes the parsed name and the
    * literal identical.
    */
   static void checkFieldNameAndThrowIfNeeded(final String Where, final String name, final String expected) throws IOException {
       if (name != expected)
           throw new IOException("Unexepected field name [" + name + "], expecting [" + expected + "]" + " at [" + Where + "]");
  }
   /**
    * Prints each token with its current field name; the loop has no exit, so it ends only when an
    * exception escapes, such as once nextToken returns null at the end of input.
    */
   static void readNoCheck(final JsonParser jp) throws Exception {
       JsonToken nextToken = jp.nextToken();
       while(true) {
           System.out.println(nextToken.toString()+"   "+jp.getCurrentName());
           nextToken = jp.nextToken();
       }
  }
   
   /**
    * Streams the expected shape
    * {"cols":[{"id","type","label",...},...],"rows":[{"c":[{"v":...},...]},...]}, where cols must
    * come first and rows second; anything after the rows array is not read.
    */
   DataTable read (final JsonParser jp) throws Exception {
       DataTable dt = new DataTable();
       ArrayList<ColumnDescription> cd = new ArrayList<ColumnDescription>();
       // Holds the name of the current step for exception messages.
       String txt = "";
       JsonToken nextToken = jp.nextToken();
       checkTokenAndThrowIfNeeded("reading header", nextToken, JsonToken.START_OBJECT);
       nextToken = jp.nextToken();
       //  Columns
       txt = "columns start";
       checkTokenAndThrowIfNeeded(txt, nextToken, JsonToken.FIELD_NAME);
       String fieldName = jp.getCurrentName();
       checkFieldNameAndThrowIfNeeded(txt, fieldName, "cols");
       nextToken = jp.nextToken();
       checkTokenAndThrowIfNeeded(txt, nextToken, JsonToken.START_ARRAY);
       txt = "columns read";
       // Kept parallel to the columns, so a cell's position in a row selects its parser.
       ArrayList<IValueParse> typeHelpers = new ArrayList<IValueParse>();
       for( nextToken = jp.nextToken(); nextToken != JsonToken.END_ARRAY; nextToken = jp.nextToken()) { // one column description start
           String id = null;
           String type = null;
           String label = null;
           checkTokenAndThrowIfNeeded(txt, nextToken, JsonToken.START_OBJECT);
           for(nextToken = jp.nextToken(); nextToken != JsonToken.END_OBJECT; nextToken = jp.nextToken()) {
               // Until id, type and label are all known, each field name is read and the parser
               // moved onto its value; skipChildren then jumps over an object or array value, so
               // extra fields such as p are passed over.
               if( id==null || type==null || label==null)
               {
                   fieldName = jp.getCurrentName();           
                   nextToken = jp.nextToken();                                      
                   if(fieldName.equals("id")) {
                       id=jp.getText();
                   }else {
                       if(fieldName.equals("type")) {
                           type=jp.getText();
                       }else {
                           if(fieldName.equals("label")) {
                               label=jp.getText();
                           }
                       }
                   }
               }
               jp.skipChildren();
           }
           // All three keys are required; a column lacking any of them stops the whole load.
           if(id==null || type==null || label==null )
               throw new Exception("[id] and/or [type] and or [label] was not found in columns description");
           
           // An unknown type such as "boolean" gets the text parser, making the column TEXT.
           IValueParse typeHelper = mapTypeToValueParse.get(type);
           if (typeHelper == null)
               typeHelper = textParser;
           cd.add(new ColumnDescription(id, typeHelper.getType(), label));
           typeHelpers.add(typeHelper);
       } 
       // Columns are added once, before any row, so every row is built against the full column
       // list.
       dt.addColumns(cd);
       
       //  Rows
       txt = "rows start";
       // "rows" must be the very next field after the cols array; any other field in between fails
       // the check.
       nextToken = jp.nextToken();
       checkTokenAndThrowIfNeeded(txt, nextToken, JsonToken.FIELD_NAME);
       fieldName = jp.getCurrentName();
       checkFieldNameAndThrowIfNeeded(txt, fieldName, "rows");
       nextToken = jp.nextToken();
       checkTokenAndThrowIfNeeded("rows main array", nextToken, JsonToken.START_ARRAY);
       
       nextToken = jp.nextToken();
       while( nextToken != JsonToken.END_ARRAY) { // one row start
           checkTokenAndThrowIfNeeded("one column read", nextToken, JsonToken.START_OBJECT);
           TableRow tableRow = new TableRow();
           // Counts cells in this row to pick the parser; a row with more cells than columns makes
           // typeHelpers.get throw IndexOutOfBoundsException.
           int indexField = 0;
           IValueParse typeHelper ;
           
           nextToken = jp.nextToken();
           checkTokenAndThrowIfNeeded("fieldname (should be 'c')", nextToken, JsonToken.FIELD_NAME);
           fieldName = jp.getCurrentName();
           checkFieldNameAndThrowIfNeeded("check field name is 'c'", fieldName, "c" );
           nextToken = jp.nextToken();
           checkTokenAndThrowIfNeeded("srray of column data", nextToken, JsonToken.START_ARRAY);
           
           nextToken = jp.nextToken();           
           while( nextToken != JsonToken.END_ARRAY) { // one cell start
               checkTokenAndThrowIfNeeded("new row data object", nextToken, JsonToken.START_OBJECT);
               String o = null;
               
               
               nextToken = jp.nextToken();          
               // Only the first "v" is kept; other fields such as f are skipped, and once v is
               // found the rest of the cell is skipped. A JSON null value gives o the text "null",
               // not a Java null, so it still goes through the column's parser.
               while( nextToken != JsonToken.END_OBJECT) { // cell fields, only "v" is kept
                   if(o==null) {
                       fieldName = jp.getCurrentName();           
                       nextToken = jp.nextToken();                                      
                       if(fieldName.equals("v")) {
                           o = jp.getText();
                       }else {
                           jp.skipChildren();
                       }
                   } else {
                       jp.skipChildren();
                   }                   
                   nextToken = jp.nextToken();
               }
               
               typeHelper = typeHelpers.get( indexField++ );
               ValueType valueType = typeHelper.getType();
               // A cell without v becomes the typed null value of its column.
               if(o==null) {                                  
                   tableRow.addCell( Value.getNullValueFromValueType(valueType) );
               } else {
                   Value v;                        
                   // A ParseException turns the cell into a typed null instead of failing the
                   // load; other exceptions still propagate.
                   try {
                       v = typeHelper.parse(o);
                   }catch(ParseException pe) {
                       v = Value.getNullValueFromValueType(valueType);
                   }
                   tableRow.addCell(v);
               }
               nextToken = jp.nextToken();
           }
           
           dt.addRow(tableRow);
           // After the c array the row object must close at once, so c must be its only field.
           nextToken = jp.nextToken();
           checkTokenAndThrowIfNeeded("must be end of object...", nextToken, JsonToken.END_OBJECT);           
           nextToken = jp.nextToken();
       } 
       
       return dt;
   }
   
   /**
    * When false, createDT uses the Gson tree reader instead of the streaming Jackson reader.
    */
   protected boolean useJackson = true;
   protected DataTable createDT(final String jsonData) throws Exception {
	   if(useJackson)
		   return createDTJackson(jsonData);
	   return createDTGson(jsonData);
   }
   
   protected DataTable createDTJackson(final String jsonData) throws Exception {
       JsonFactory jsonF = new JsonFactory();
       // Parses straight from the in-memory string with read.
       JsonParser jp = jsonF.createJsonParser(jsonData);
       return read(jp);
   }
   
   /**
    * Reads the whole document into maps and lists first, then builds the table. Unlike read,
    * fields may appear in any order, a missing id, type or label throws NullPointerException, and
    * a ParseException from a cell propagates instead of producing a null cell.
    */
   protected DataTable createDTGson(final String jsonData) throws Exception {	   
	   Gson gson = new Gson();
	   
	   long start;
	   double diff;
	   
	   start = System.nanoTime();
	   // Parsing into Object.class yields StringMap for objects, ArrayList for arrays and Double
	   // for numbers.
	   Object obj = gson.fromJson(jsonData, Object.class);
       diff = (System.nanoTime()-start)/1E9;
	   
       start = System.nanoTime();
       
	   StringMap mapRoot = (StringMap)obj;	 
	   DataTable dt = new DataTable();
	   ArrayList<ColumnDescription> cd = new ArrayList<ColumnDescription>();
	   
	   
	   ArrayList cols2 = (ArrayList)mapRoot.get("cols");
	   
	   // Sized by the column count, so a row with more cells throws
	   // ArrayIndexOutOfBoundsException.
	   final int fieldCount = cols2.size();
	   IValueParse[] typeHelpers = new IValueParse[fieldCount];
	   
	   int indexTypeHelpers = 0;
	   for(Object onecol : cols2) {
		   StringMap onecol2 = (StringMap)onecol;
		   
		   String id = onecol2.get("id").toString();
		   String type = onecol2.get("type").toString();
		   IValueParse typeHelper = mapTypeToValueParse.get(type);
           if (typeHelper == null)
        	   typeHelper = textParser;
           String label = onecol2.get("label").toString();
           
           cd.add(new ColumnDescription(id, typeHelper.getType(), label));
           typeHelpers[indexTypeHelpers++] = typeHelper;
	   }
	   dt.addColumns(cd);
	   
	   ArrayList rows2 = (ArrayList)mapRoot.get("rows");
	   
	   for(Object row : rows2) {
		   TableRow tableRow = new TableRow();
		   StringMap mapRow = (StringMap)row;
		   
		   ArrayList c = (ArrayList)mapRow.get("c");
		   
		   indexTypeHelpers = 0;
		   
		   for(Object colData : c){
			   IValueParse typeHelper = typeHelpers[indexTypeHelpers++];
			   StringMap mapData = (StringMap)colData;
			   
			   // Returns null both when v is absent and when it is JSON null, and either case
			   // gives a typed null cell.
			   Object o = mapData.get("v");
			   if(o==null) {
				   tableRow.addCell(Value.getNullValueFromValueType(typeHelper.getType()));
			   } else {
				   // Numbers arrive as Double, so a JSON 3 reaches the parser as "3.0".
				   tableRow.addCell(typeHelper.parse(o.toString())); 
			   }		   
		   }
		   
		   dt.addRow(tableRow);
	   }
	   
	   diff = (System.nanoTime()-start)/1E9;
	   
       obj = null;       	   
	   return dt;
   }
   
   
   private static String getMyPath() throws URISyntaxException  {
	   return "s:/dev/src/ExampleVendor/Java/cnd-google-visualization-datasource-query/bin";
   }
   
   /**
    * Resolves path2 against path1 with File, e.g. "data" and "t.json" give data/t.json with the
    * platform separator.
    */
   private static String combine(final String path1, final String path2) {
       File file1 = new File(path1);
       File file2 = new File(file1, path2);
       return file2.getPath();
   }

   
   /**
    * Reads the file with the platform default charset and joins the lines without separators, e.g.
    * lines {"a": and 1} become {"a":1}; the reader is closed in finally whether reading succeeds
    * or fails.
    */
   private static String  getJsonData(final String path) throws Exception {	   
	   BufferedReader reader = new BufferedReader( new FileReader (path));
	    String         line = null;
	   StringBuilder  stringBuilder = new StringBuilder();

	   try {
	       while( ( line = reader.readLine() ) != null ) {
	           stringBuilder.append( line );
	       } 
	       return stringBuilder.toString();
	   } catch (Exception ex) {
	       throw ex;
	   } finally {
	       reader.close();
	   }
   }
   
   
   /**
    * Prints VM details, loads the JSON file, times loadJson and executeQuery separately, prints
    * the result, then waits for two lines on standard input with a garbage collection request in
    * between.
    */
   public static void main(String[] args) {	 	 
	   System.out.println( System.getProperty("java.vm.name") );
	   System.out.println( System.getProperty("java.vm.info") );
	   System.out.println( "max mem="+Runtime.getRuntime().maxMemory() );
	     
	   try {
		   Helper hlp = new Helper();   
		   // In the query language, A refers to the column whose id is A, so the result keeps only
		   // that column.
		   Query query = hlp.parseQuery("select A");
		   
		   // The first argument, when given, is the file to read; otherwise a fixed default path
		   // is used.
		   final String path = args.length > 0 ? args[0] : "F:/Program Files (x86)/ExampleVendor/BAI/DemoWeb/Shared Folder/testdate.gcd";
		   String jsonData = getJsonData(path);		   		   

		   long start;
		   double diff;
		   		   
		   
		   start = System.nanoTime();
		   DataTable dt = hlp.loadJson(jsonData);
		   diff = (System.nanoTime()-start)/1E9;
		   System.out.println("TIME loadJson = "+diff);
		    
		   start = System.nanoTime();
		   String ret = hlp.executeQuery(dt, query);
		   diff = (System.nanoTime()-start)/1E9;
		   System.out.println("TIME executeQuery = "+diff);
		   
		   System.out.println("RESULT:\n"+ret);
   	       
   	       InputStreamReader converter = new InputStreamReader( System.in );
   	       BufferedReader in = new BufferedReader( converter );
   	       in.readLine();
   	       
   	       Runtime.getRuntime().gc();
   	       in.readLine();

	   } catch(Exception ex) {
		   ex.printStackTrace();
	   }
	}
}
