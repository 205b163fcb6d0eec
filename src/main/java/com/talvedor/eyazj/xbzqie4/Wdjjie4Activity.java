/*
 * Activity that only runs the base onCreate and then inflates its own layout resource as the
 * content view.
 */
package com.talvedor.eyazj.xbzqie4;

import android.app.Activity;
import android.os.Bundle;

import com.talvedor.eyazj.R;

public class Wdjjie4Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eyzj_com_talvedor_eyazj_xbzqie4_activity_wdjjie4);
	}
}
