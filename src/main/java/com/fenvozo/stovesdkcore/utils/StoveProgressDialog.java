/*
 * Dialog whose theme and content layout are looked up by string keys when it is built;
 * StoveProgress creates and shows it.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.Dialog;
import android.content.Context;

import com.bishopsoft.Presto.SDK.Presto;

public class StoveProgressDialog extends Dialog {

	public StoveProgressDialog(Context context) {
		super(context, Presto.getNSRes("5670FC73E6113715C08067F7256D9605")); 	    
		setContentView(S.getLayoutId(context, Presto.getSRes("6D2AB55F351C9FF460FCF3CDA2F96872A8CC64154AE572BD6793019BDD1D91F0")));	 
	}
}
