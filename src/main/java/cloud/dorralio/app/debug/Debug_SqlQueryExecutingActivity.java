/*
 * Runs the typed SQL through MessageStore.rawCursor and lists each returned row as one string in a
 * ListView. The execute button calls the DialogInterface onClick with a null dialog, so one
 * handler serves both. Each column is formatted by its type: integers via getLong, floats via
 * getFloat, text unchanged, blobs as hex, and nulls as empty. At most 500 rows are read, and the
 * array is then trimmed to the rows actually read.
 */
package cloud.dorralio.app.debug;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import cloud.dorralio.cloudalertapp.dorralio.R;

import net.sqlcipher.Cursor;

import unnamed.HexCodec;
import unnamed.MessageStore;

public class Debug_SqlQueryExecutingActivity extends Activity implements DialogInterface.OnClickListener {

    EditText queryInput;
    Button executeButton;
    ListView resultList;
    /**
     * Holds the rows of the last executed query. When rawCursor returns null, the array is left
     * unchanged and shown again.
     */
    String resultRows[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_debug_sqlqueryexecutingactivity);
        queryInput = (EditText) findViewById(R.id.et_query);
        executeButton = (Button) findViewById(R.id.btn_execute);
        resultList = (ListView) findViewById(R.id.list_queryresults);

        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug_SqlQueryExecutingActivity.this.onClick(null, 0);
            }
        });
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        net.sqlcipher.Cursor cursor = MessageStore.rawCursor(queryInput.getText().toString());

        if (cursor != null) {
            // Sized by the full row count; the copy below shrinks it when the 500-row cap ends the
            // loop early.
            resultRows = new String[cursor.getCount()];
            int colTypes[];
            colTypes = new int[cursor.getColumnCount()];

            int nbrRows = 0;
            int nbrMaxRows = 500;
            int rowOfs = 0;
            // moveToNext is called before the cap is checked, so for a 600-row result the cursor
            // moves to a 501st row, but only 500 rows are stored.
            while (cursor.moveToNext() && nbrRows < nbrMaxRows) {
                //determine the type of each column
                for (int n = 0; n < cursor.getColumnCount(); n++) {
                    // Column types are read again for every row, because an SQLite column can hold
                    // different types in different rows.
                    colTypes[n] = cursor.getType(n);
                }
                nbrRows++;
                String colText = "";
                resultRows[rowOfs] = "";
                for (int n = 0; n < cursor.getColumnCount(); n++) {
                    switch (colTypes[n]) {
                        case Cursor.FIELD_TYPE_NULL:
                            colText = "";
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            colText = Long.toString(cursor.getLong(n));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            colText = Float.toString(cursor.getFloat(n));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            colText = cursor.getString(n);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            colText = HexCodec.toHex(cursor.getBlob(n));
                            break;
                        default:
                            break;
                    }
                    // Column texts are joined with no separator, so the values "12" and "ab"
                    // appear as "12ab".
                    resultRows[rowOfs] += colText;
                }
                rowOfs++;
            }
            cursor.close();
            // Only the rows read are listed, at most nbrMaxRows of them.
            resultRows = Arrays.copyOf(resultRows, rowOfs);
        }
        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, resultRows);

        resultList.setAdapter(itemsAdapter);
    }
}
