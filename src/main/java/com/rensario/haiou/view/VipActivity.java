/*
 * Hosts a VIP screen whose public handlers each take the clicked View and either close it, open
 * the month, protocol or login screen, or ask before closing both this screen and the main one.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensario.haiou.MainActivity;
import com.rensario.haiou.R;

public class VipActivity extends Activity
{
	TextView tvVipMember=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
	}

	public void onBack(View v)
	{
		finish();
	}

	/**
	 * This screen stays open under the month screen, so going back from there returns here.
	 */
	public void onMonth(View v)
	{
		Intent intent = new Intent(this, MonthActivity.class);
		startActivity(intent);
	}

	public void onProtocol(View v)
	{
		// Unlike onMonth, this screen is finished after launching, so back does not return to it.
		Intent intent = new Intent(this, ProtocolActivity.class);
		startActivity(intent);
        finish();
	}

	public void onRelogin(View v)
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void onExit(View v)
	{
		// Not cancelable, so back or an outside touch cannot dismiss it; the null listener makes
		// the negative button simply close the dialog.
		new AlertDialog.Builder(this).setCancelable(false).setTitle("确定要退出吗?").setNegativeButton("取消", null).setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
						// The static MainActivity.me lets confirming also close the main screen.
						MainActivity.me.finish();
                    }
                }).show();
	}
}
