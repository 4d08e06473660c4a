/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager.
 */
package com.mirilia.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keyboard  =  键盘
 */
public class KeyboardUtils {
	
	public static void showKeyboard(EditText et, Context cxt) {
		  //显示输入法的代码     
		
		InputMethodManager inputManager = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);     
		inputManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);  
		// toggleSoftInput flips the current keyboard state rather than setting it, so its effect
		// depends on whether the previous call already showed the keyboard.
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);  
	}  

	public static void hideKeyboard(EditText et, Context cxt) {
		//隐藏输入法的代码     
		InputMethodManager inputManager = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);     
		// Uses the field's window token, so the field must be attached to a window.
		inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);  
	}
}
