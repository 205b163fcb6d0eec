/*
 * Activity that only runs the base onCreate and then inflates its own layout resource as the
 * content view.
 */
package com.talvedor.eyazj.wfcqyh7;

import android.app.Activity;
import android.os.Bundle;

import com.talvedor.eyazj.R;

public class Gkwtod3Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eyzj_com_talvedor_eyazj_wfcqyh7_activity_gkwtod3);
	}
}
