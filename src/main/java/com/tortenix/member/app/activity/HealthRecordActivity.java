/*
 * Entry screen for recording blood pressure, blood sugar, ECG readings and diagnoses. The ECG row
 * goes through showECG, which first checks for BLE support. It then installs the separate ECG app,
 * uninstalls an installed copy not yet marked as new, or launches the app with the stored patient
 * info. A package receiver registered in initView and released in onDestroy carries that flow on:
 * when an ECG package is added, it sets the key_installed_new_ecg flag and launches the app.
 */
package com.tortenix.member.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.utils.ECGApkUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

public class HealthRecordActivity extends BaseActivity {
	/**
	 * Reacts to the ECG app being added or removed; other packages are ignored.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!ECGApkUtil.isECGPackage(intent)){
				return;
			}
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				WLog.log("ACTION_PACKAGE_ADDED");
				// Set before the launch, so later taps on the ECG row go straight to showECG's
				// launch branch.
				AppContext.set("key_installed_new_ecg", true);
				
				Gson gs = new Gson();
				// An empty stored value parses to null; the flag then stays set, but nothing is
				// launched.
				PatientInfoBean patient = gs.fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
				if(patient == null)
					return;
				
				ECGApkUtil.showECG(HealthRecordActivity.this, patient, "ZRQMEMBER://ecgMonitorHost?");
				
			}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
				WLog.log("ACTION_PACKAGE_REMOVED");
				// After the ECG app's removal, installation is offered. This completes the
				// uninstall-then-install sequence that showECG starts.
				ECGApkUtil.installECGApk(HealthRecordActivity.this);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.aty_health_record;
	}

	/**
	 * Supplies the title as a resource id for the base class, while initView sets the displayed
	 * title as literal text.
	 */
	@Override
	protected int getActionBarTitle() {
		return R.string.title_health_record;
	}

	@Override
	public void initView() {
		setActionBarTitle("健康记录");
		findViewById(R.id.rl_record_bp).setOnClickListener(this);
		findViewById(R.id.rl_record_blood_sugar).setOnClickListener(this);
		findViewById(R.id.rl_record_ecg).setOnClickListener(this);
		findViewById(R.id.rl_record_diagnose).setOnClickListener(this);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so the filter must declare that scheme for add
		// and remove events to be delivered.
		intentFilter.addDataScheme("package");
		registerReceiver(br, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_record_bp:
			IntentUtil.gotoActivity(this, BpActivity.class);
			break;
		case R.id.rl_record_blood_sugar:
			IntentUtil.gotoActivity(this, BloodSugarActivity.class);
			break;
		case R.id.rl_record_ecg:
			showECG();
			break;
		case R.id.rl_record_diagnose:
			IntentUtil.gotoActivity(this, DiagnosesRecordActivity.class);
			break;
		default:
			break;
		}

	}
	
	private void showECG() {
		//判断是否支持蓝牙4.0（BLE）
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			Toast.makeText(this,"当前设备蓝牙版本过低，不支持心电图检查", Toast.LENGTH_LONG).show();
			return;
		}
		boolean hasInstalledECGApk = ECGApkUtil.hasInstalledECGApk(this);
		if(hasInstalledECGApk){
			// Defaults to false, so an ECG app installed before this flag was ever set is treated
			// as not new and is uninstalled first.
			boolean hasInstalledNEW = AppContext.get("key_installed_new_ecg", false);
			if(hasInstalledNEW){//已经安装新版本，启动新版本应用
				Gson gs = new Gson();
				PatientInfoBean patient = gs.fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
				if(patient == null)
					return;
				
				ECGApkUtil.showECG(this, patient, "ZRQMEMBER://ecgMonitorHost?");
				
			}else{//未安装新版本，卸载旧版本
				ECGApkUtil.uninstallECGApk(this);
			}
		}else{//引导安装
			ECGApkUtil.installECGApk(this);
		}
	}

	@Override
	public void initData() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initView; the receiver stays active for the whole life of
		// the activity, even while other screens are in front.
		unregisterReceiver(br);
	}

}
