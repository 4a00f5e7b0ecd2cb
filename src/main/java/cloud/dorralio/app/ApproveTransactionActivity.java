/*
 * Lockable screen that shows the approve-transaction layout; back, Approve and Reject each simply
 * finish the activity without any further action.
 */
package cloud.dorralio.app;

import android.os.Bundle;
import android.view.View;

import cloud.dorralio.cloudalertapp.dorralio.R;

public class ApproveTransactionActivity extends LockableActivity {



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.cla_approvetransactionactivity);


    }

    @Override
    public void onBackPressed(){
        finish();
    }

    public void onBtnApproveClick(View v) {
        finish();
    }

    public void onBtnRejectClick(View v) {
        finish();
    }

}
