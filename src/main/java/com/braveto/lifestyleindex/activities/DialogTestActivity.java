/*
 * Shows a message and a date in a small dialog-style window sized to part of the screen; start
 * builds the launching intent with both texts as extras. The window closes only through the OK
 * button.
 */
package com.braveto.lifestyleindex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.braveto.lifestyleindex.R;

public class DialogTestActivity extends Activity  {

    TextView txtMsg, txtDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_test);
        // Touches outside the window do not close it, so only btn_ok dismisses it.
        setFinishOnTouchOutside(false);
        txtMsg = (TextView) findViewById(R.id.txtmsg);
        txtDate = (TextView) findViewById(R.id.txtDate);

        // The screen size in pixels sets the window size; on a 1080 by 1920 screen the window
        // becomes 756 wide and 576 high.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        // x and y are pixel offsets from the position set by the window gravity.
        wmlp.x = -20;   //x position
        wmlp.height = (int) (height * 0.30f);
        wmlp.width = (int) (width * 0.70f);
        wmlp.y = -10;   //y position

        getWindow().setAttributes(wmlp);

        // Reads the extras under the keys that start writes.
        txtMsg.setText(getIntent().getStringExtra("msg"));
        txtDate.setText(getIntent().getStringExtra("msg1"));
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            finish();
        }
    }

    public static void start(Context context, String msg, String date) {
        Intent intent = new Intent(context, DialogTestActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("msg1", date);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity,
        // such as a service or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
