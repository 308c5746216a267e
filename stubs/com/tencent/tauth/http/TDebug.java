/*
 * Stand-in for Tencent's QQ sign-in SDK: TDebug.msg shows its text as a toast.
 */
package com.tencent.tauth.http;

import android.content.Context;
import android.widget.Toast;

public class TDebug {
	public static void msg(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
