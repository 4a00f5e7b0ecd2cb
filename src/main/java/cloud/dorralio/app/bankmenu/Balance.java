/*
 * Shows a spinner of account types built from a fixed list in the form "code,name[,extra]", and
 * closes when the button is pressed. onCreate parses the list into three parallel arrays indexed
 * by spinner position. The selection listener copies the chosen row's code and extra value into
 * fields. The button's click handler only finishes the activity.
 */
package cloud.dorralio.app.bankmenu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cloud.dorralio.app.LockableActivity;
import cloud.dorralio.cloudalertapp.dorralio.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class Balance extends LockableActivity implements View.OnClickListener {

    Spinner accountSpinner;
    Button nextButton;
    TextView infoText;


    AtomicBoolean submitted = new AtomicBoolean(false);

    private ArrayAdapter<String> spinnerAdapter;

    private String selectedExtra = null;
    private String[] extraValues;
    private String[] codes;
    String selectedCode;

    String selectedName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cla_bm_balance);
        nextButton = (Button) findViewById(R.id.questionfragment_btn_next);
        accountSpinner = (Spinner) findViewById(R.id.questionfragment_spinner_country);
        infoText = (TextView) findViewById(R.id.questionfragment_tv_info);

        getResources();
        // Rows are separated by ';' and fields by ','. Each row must have at least a code and a
        // name; an optional third field becomes that row's extra value.
        String[] rows = "1,Savings account;2,Checking account".split(";");
        String[][] rowparts = new String[rows.length][2];
        final String[] accountNames = new String[rows.length];
        extraValues = new String[rows.length];
        codes = new String[rows.length];

        for (int i = 0; i < rows.length; i++) {
            rowparts[i] = rows[i].split(",");

            // "1,Savings account" splits into two parts, so extraValues[0] is null.
            if (rowparts[i].length>2) extraValues[i] = rowparts[i][2]; else extraValues[i] = null;

            accountNames[i] = rowparts[i][1];
            codes[i] = rowparts[i][0];
        }

        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, accountNames);
        accountSpinner.setAdapter(spinnerAdapter);

        nextButton.setOnClickListener(this);
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int location, long id) {
                // location follows the same order as accountNames given to the adapter, so the
                // same index is valid in extraValues and codes.
                selectedExtra = extraValues[location];
                selectedCode = codes[location];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedName = "";
            }
        });



    }


    @Override
    public void onClick(View v) {
        // The selected code and extra are not read here; the click only closes the activity.
        finish();
    }
}
