/*
 * Receives an activity result's request code, result code and returned intent.
 */
package com.aldatro.bus.base.support.component.imagecrop;

import android.content.Intent;

public interface ActivityResultListener {

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
