/*
 * Runs one typed command per call from a telnet client and reports the outcome back as text lines.
 * The first whitespace-separated token picks the action: executing or querying SQL, inserting a
 * row, reading or writing a setting, querying a table, printing date formats, or showing help. The
 * remaining tokens are the parameters. Query results are printed as one header line from
 * printColumnHeader and then one printRow line per cursor row, and the cursor is released in a
 * finally block. A missing parameter is reported as "Command parameters not sufficient"; any other
 * throwable is reported by the outer handler, and the connection stays open either way.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import cloud.dorralio.app.AppMain;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/*===============================================================================
A console to run management commands within the app
===============================================================================*/
public class AppConsole implements TelnetListener {
	private TelnetClient output;


	public AppConsole() {
	}



	@Override
	public void onConnect(TelnetClient tc) {
		this.output = tc;
		tc.showMessage("Welcome to app console");
	}


	@Override
	public void onLine(TelnetClient tc, String line) {		
		// This log line runs before the rename below, so it records the thread's previous name.
		AppLog.info("aropalog", "--- Executing command '"+line+"' for thread "+Thread.currentThread().getName());
		// The thread name carries the command text so thread dumps taken during a slow command
		// show what is running. The name is not restored afterwards, so the next command's log
		// line shows this one.
		Thread.currentThread().setName("TH_usercommand:"+line);

		try {
			try {
				// The default delimiters are space, tab, newline, carriage return and form feed,
				// and runs of them collapse. For example, "sql   select  1" yields the tokens
				// "sql", "select" and "1".
				StringTokenizer st = new StringTokenizer(line);
				if (!st.hasMoreTokens()) {
					// Empty command line
				}

				else {
					String command = st.nextToken();
					// Every command name below is matched ignoring case, so "SQL" and "sql" behave
					// the same.
					if (command.equalsIgnoreCase("xxxxauthreply")) {
						// This is a special command not to be shown. No response will be sent. It merely passes.
					}
					
					
					
					
					
					else if (command.equalsIgnoreCase("systemexit")) {
						// This ends the whole process with status 0, so no reply follows.
						System.exit(0);
					}




					else if (command.equalsIgnoreCase("sql")) {
						// A general-purpose command that executes a sql statement.
						// It doesnt query, it only executes - including insert etc.
						StringBuilder statBuilder = new StringBuilder();
						// The statement is rebuilt by putting one space before each remaining
						// token. Original spacing, even inside quoted text, is lost: values('a
						// b') becomes values('a b'). The result also starts with a space.
						while (st.hasMoreTokens()) {
							String segment = st.nextToken();
							statBuilder.append(" ");
							statBuilder.append(segment);
						}
						String statBuilderStr = statBuilder.toString();
						tc.showMessage("Going to execute sql '"+statBuilderStr+"'");
						try {
							// Failures are caught here rather than by the outer handler, so the
							// client receives the class name, the message and the full stack
							// trace.
							MessageStore.execSql(statBuilderStr);
						}
						catch (Throwable e) {
							tc.showMessage("Exception "+e.getClass().getName());
							tc.showMessage(e.getMessage());
							tc.showMessage(stackTraceToString(e));
						}
					}




					else if (command.equalsIgnoreCase("sqlr")) {
						// A general-purpose command that executes a sql statement and retrieves a result
						StringBuilder statBuilder = new StringBuilder();
						while (st.hasMoreTokens()) {
							String segment = st.nextToken();
							statBuilder.append(" ");
							statBuilder.append(segment);
						}
						String statBuilderStr = statBuilder.toString();
						tc.showMessage("Going to execute sql with result '"+statBuilderStr+"'");
						// This stays null until rawQuery returns, so the finally block only
						// releases a cursor that was actually obtained.
						QueryResult queryResult = null;
						try {
							queryResult = MessageStore.rawQuery(statBuilderStr);
							// The header is printed before any row, and index numbers the rows
							// from 0 in cursor order.
							printColumnHeader(tc, queryResult);
							int index = 0;
							while (queryResult.getCursor().moveToNext()) {
								printRow(tc, queryResult, index);
								index++;
							}
						}
						catch (Throwable e) {
							tc.showMessage("Exception "+e.getClass().getName());
							tc.showMessage(e.getMessage());
							tc.showMessage(stackTraceToString(e));
						}
						finally {
							if (queryResult != null) {
								// Releasing the cursor in finally frees it even when printing a
								// row throws part way through.
								queryResult.releaseCursor();
							}
						}
					}
					
					
					
					
					
					else if (command.equalsIgnoreCase("ins") || command.equalsIgnoreCase("insth")) {
						// Parameter 1: table name
						// Parameter 2...: type-field-value
						//
						// The type field can be i/f/s (int/float/string)
						//
						// The insertion type can be "ins"/"insth", passed on as mode 'I'/'T'
						String tableName = st.nextToken();
						// This call sits outside the try below. A short triple
						// (NoSuchElementException) or a bad number or type is therefore reported
						// by the outer handlers, not by the local catch.
						ContentValues values = parseValues(st);
						// "ins" maps to 'I'; the only other command reaching this branch is
						// "insth", which maps to 'T'.
						char modeChar = command.equalsIgnoreCase("ins") ? 'I' : 'T';
						try {
							long result = MessageStore.insertWithMode(tableName, values, modeChar);
							tc.showMessage("Got result "+result);
						}
						catch (Throwable e) {
							tc.showMessage("Exception "+e.getClass().getName());
							tc.showMessage(e.getMessage());
							tc.showMessage(stackTraceToString(e));
						}
					}
					
					
					
					
					
					
					
					
					
					
					else if (command.equalsIgnoreCase("getsetting")) {
						// Only getSetting runs here, with no local catch, so any failure reaches
						// the outer handler and only its message is shown.
						String settingName = st.nextToken();
						tc.showMessage("Value for '"+settingName+"' is '"+MessageStore.getSetting(settingName)+"'");
					}
					
					
					
					else if (command.equalsIgnoreCase("setsetting")) {
						String settingName = st.nextToken();
						// The value is exactly one token, so it cannot contain whitespace, and any
						// further tokens are ignored.
						String settingValue = st.nextToken();
						try {
							MessageStore.putSetting(settingName, settingValue);
							tc.showMessage("Set done");
						}
						catch (Throwable e) {
							tc.showMessage("Exception "+e.getClass().getName());
							tc.showMessage(e.getMessage());
							tc.showMessage(stackTraceToString(e));
						}
					}
					
					
					
					
					
					
					
					
					
					else if (command.equalsIgnoreCase("query")) {
						String tableName = st.nextToken();
						StringBuilder whereBuilder = new StringBuilder();
						// With no tokens after the table name the where clause is the empty
						// string; otherwise it begins with a space.
						while (st.hasMoreTokens()) {
							String segment = st.nextToken();
							whereBuilder.append(" ");
							whereBuilder.append(segment);
						}
						String whereClause = whereBuilder.toString();
						
						tc.showMessage("Going to execute query on '"+tableName+"' with where '"+whereClause+"'");
						QueryResult queryResult = null;
						try {
							// An empty selection-argument array is passed, so all values must be
							// written literally in the typed clause.
							queryResult = QueryResult.queryDetailed(false, tableName, null, whereClause, new String[0], null, null, null, null);
							
							printColumnHeader(tc, queryResult);
							
							int index = 0;
							while (queryResult.getCursor().moveToNext()) {
								printRow(tc, queryResult, index);
								index++;
							}
						}
						catch (Throwable e) {
							tc.showMessage("Exception "+e.getClass().getName());
							tc.showMessage(e.getMessage());
							tc.showMessage(stackTraceToString(e));
						}
						finally {
							if (queryResult != null) {
								queryResult.releaseCursor();
							}
						}
					}
					
					
					
					
					
					else if (command.equalsIgnoreCase("datetest1")) {
						// The date and the time arrive as two tokens because the tokenizer splits
						// on the space between them. Text not matching the pattern makes parse
						// throw ParseException, which the outer handler reports.
						String datepart = st.nextToken() + " " + st.nextToken();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
						// SimpleDateFormat reads the text in the device's default time zone, so
						// the same input gives different timestamps in different zones.
						long timestamp = simpleDateFormat.parse(datepart).getTime();
						Context context = AppMain.getInstance().getContext();
						tc.showMessage("Entered date is "+(new Date(timestamp)));
						
						tc.showMessage("====== Dates in formats ========");
						// Flags 0 lets DateUtils choose its default form. Each following line adds
						// date, time, weekday and then abbreviation flags, to compare the outputs.
						tc.showMessage(DateUtils.formatDateTime(context, timestamp, 0));
						tc.showMessage(DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
						tc.showMessage(DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY));
						tc.showMessage(DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL));
						tc.showMessage(DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_ABBREV_TIME));
						
						tc.showMessage("---now for formatSameDayTime----");
						// formatSameDayTime prints only the time when the timestamp is on the same
						// day as now, and only the date otherwise, using the given DateFormat
						// styles.
						tc.showMessage(DateUtils.formatSameDayTime(timestamp, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.MEDIUM).toString());
						tc.showMessage(DateUtils.formatSameDayTime(timestamp, System.currentTimeMillis(), DateFormat.FULL, DateFormat.FULL).toString());
						tc.showMessage(DateUtils.formatSameDayTime(timestamp, System.currentTimeMillis(), DateFormat.LONG, DateFormat.LONG).toString());
						tc.showMessage(DateUtils.formatSameDayTime(timestamp, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.MEDIUM).toString());
						tc.showMessage(DateUtils.formatSameDayTime(timestamp, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT).toString());
						
						tc.showMessage("---now for getRelativeTimeSpanString----");
						// With MINUTE_IN_MILLIS as the minimum resolution, spans shorter than a
						// minute are shown in minutes.
						tc.showMessage(DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
						
						tc.showMessage("====== Fin ========");
					}
					
					
					
					else if (command.equalsIgnoreCase("showrebrandflavor")) {
						tc.showMessage(BankSelector.getBank().getCode());
					}
					
					
					
					
					
					
					
					
					else if (command.equalsIgnoreCase("help")) {
						tc.showMessage("------ HELP -------");
						tc.showMessage("   systemexit - Does a System.exit(0)");
						tc.showMessage("   sql <stat> - executes an sql statement that doesnt have a result");
						tc.showMessage("   sqlr <stat> - executes an sql statement that has a result");
						tc.showMessage("   ins <tablename> <type-field-value> <type-field-value>... - Inserts a set of values into table.");
						tc.showMessage("      The syntax of the type-field-value is ");
						tc.showMessage("         Type - i:int / f:float / s:string");
						tc.showMessage("         Field - the name of the field");
						tc.showMessage("         Value - the value to insert. Can be 'null' to denote null");
						tc.showMessage("   query <tablename> [<where clause>] ");
						tc.showMessage("      The where clause can contain spaces.");
						tc.showMessage("------ END OF HELP -------");
					}
					else {
						// Any first token that matched none of the names above ends up here.
						tc.showMessage("unknown command");
					}
				}
			}
			catch (NoSuchElementException e) {
				// Any nextToken call that runs past the last token throws this exception, so every
				// missing parameter is reported with this single message.
				tc.showMessage("Command parameters not sufficient");
			}
		}
		catch (Throwable e) {
			// This catches everything else, such as an Error from parseValues or a ParseException.
			// The client sees only the message, while the stack trace goes to standard error.
			tc.showMessage("Exception while running command:"+e.getMessage());
			e.printStackTrace();
		}
		// The connection stays open since the user might put in another command.
	}
	
	
	
	
	
	/**
	 * The PrintWriter is flushed before the buffer is read so that no text stays behind in the
	 * writer.
	 */
	private String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pr = new PrintWriter(sw, false);
		t.printStackTrace(pr);
		pr.flush();
		pr.close();
		return sw.toString();
	}
	
	
	
	/**
	 * The six leading spaces match the width of a row prefix such as "   0: " (three spaces, one
	 * digit, a colon and a space), so column names line up with values while the index stays a
	 * single digit.
	 */
	private void printColumnHeader(TelnetClient tc, QueryResult queryResult) {
		StringBuilder sb = new StringBuilder();
		sb.append("      ");
		for (int f = 0; f < queryResult.getCursor().getColumnCount(); f++) {
			if (f > 0) {
				sb.append("|");
			}
			sb.append(queryResult.getCursor().getColumnName(f));
		}
		tc.showMessage(sb.toString());
	}
	
	
	
	/**
	 * The type is read for each cell of the current row, because SQLite can store different types
	 * in one column. Example output: "   2: 5|abc|*NULL*" for an integer, a string and a null.
	 */
	private void printRow(TelnetClient tc, QueryResult queryResult, int index) {
		StringBuilder sb = new StringBuilder();
		sb.append("   ");
		sb.append(index);
		sb.append(": ");
		for (int f = 0; f < queryResult.getCursor().getColumnCount(); f++) {
			if (f > 0) {
				sb.append("|");
			}

			int type = queryResult.getCursor().getType(f);
			if (type == Cursor.FIELD_TYPE_BLOB) {
				sb.append("*BLOB*");
			}
			else if (type == Cursor.FIELD_TYPE_FLOAT) {
				sb.append(""+queryResult.getCursor().getDouble(f));
			}
			else if (type == Cursor.FIELD_TYPE_INTEGER) {
				sb.append(""+queryResult.getCursor().getLong(f));
			}
			else if (type == Cursor.FIELD_TYPE_NULL) {
				sb.append("*NULL*");
			}
			else if (type == Cursor.FIELD_TYPE_STRING) {
				sb.append(queryResult.getCursor().getString(f));
			}
			else {
				sb.append("*UNKNOWN*");
			}
		}
		tc.showMessage(sb.toString());
	}
	
	
	
	
	
	
	
	
	/**
	 * Consumes all remaining tokens as type, field, value triples. "i AGE 42 s NAME bob" yields
	 * AGE=42 as an Integer and NAME="bob". A value of "null" (any case) is checked before the
	 * type, so "i AGE null" stores SQL NULL instead of failing in parseInt. A bad number throws
	 * NumberFormatException; an unknown type throws Error.
	 */
	private ContentValues parseValues(StringTokenizer st) {
		ContentValues values = new ContentValues();
		
		while (st.hasMoreTokens()) {
			String type = st.nextToken();
			String field = st.nextToken();
			String value = st.nextToken();
			
			if (value.equalsIgnoreCase("null")) {
				values.putNull(field);
			}
			else if (type.equalsIgnoreCase("i")) {
				values.put(field, Integer.parseInt(value));
			}
			else if (type.equalsIgnoreCase("f")) {
				values.put(field, Float.parseFloat(value));
			}
			else if (type.equalsIgnoreCase("s")) {
				values.put(field, value);
			}
			else {
				throw new Error("Invalid type "+type);
			}
		}
		
		return values;
	}











}
