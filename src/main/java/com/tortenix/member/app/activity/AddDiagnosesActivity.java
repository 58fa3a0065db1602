/*
 * Lets the user create or edit a diagnosis record made of a check date, a remark and up to six
 * pictures, then save it to the server. In edit mode the record arrives as an intent extra. Its
 * semicolon-separated stored picture names fill serverFileNames, and a delete button appears. New
 * pictures from the camera or gallery collect in list_file and are shown as PhotoViews, three to a
 * row. Saving first posts the record, whose filePath lists the stored names followed by freshly
 * generated names for the new files. Only after the server accepts it does uploadFiles send each
 * new file under its generated name, and the screen finishes once every upload has reported back.
 */
package com.tortenix.member.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.UploadTask;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.PhotoView;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.easemob.util.CommonUtils;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.util.FileNameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddDiagnosesActivity extends BaseActivity {

	private TextView							tv_check_time;
	private EditText							et_info;
	private LinearLayout						ll_picture_1;
	private LinearLayout						ll_picture_2;
	private WPopupWindow						pop;
	private Button								btn_delete;
	/**
	 * Request codes that let onActivityResult tell a camera capture from a gallery pick.
	 */
	private static final int					REQUEST_PICTURE	= 1;
	private static final int					REQUEST_CAMERA	= 2;
	/**
	 * Local images picked in this session and not yet uploaded, in pick order; index i pairs with
	 * fileNames.get(i) after concatFiles runs.
	 */
	private List<File>							list_file		= new ArrayList<File>();
	/**
	 * Server-side names generated by concatFiles for the entries of list_file, in the same order;
	 * uploadFiles sends file i under name i.
	 */
	private List<String>						fileNames		= new ArrayList<String>();
	/**
	 * Picture names already stored for this record, taken from the bean's filePath in edit mode;
	 * they are written first into the saved filePath and are not uploaded again.
	 */
	private List<String>						serverFileNames	= new ArrayList<String>();
	private DiagnosesBean						bean;
	/**
	 * Counts upload callbacks, successful or failed; uploadFiles finishes the screen when it
	 * reaches fileNames.size().
	 */
	int											count			= 0;
	/**
	 * Set when any upload callback reports failure, so the closing message says so.
	 */
	private boolean								uploadFailed	= false;
	/**
	 * False from the moment a save request is posted until it fails or its uploads finish, so
	 * further taps on save post nothing new.
	 */
	private boolean								saveEnable		= true;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_add_diagnoses;
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		tv_check_time = (TextView) findViewById(R.id.tv_check_time);
		et_info = (EditText) findViewById(R.id.et_info);
		ll_picture_1 = (LinearLayout) findViewById(R.id.ll_picture_1);
		ll_picture_2 = (LinearLayout) findViewById(R.id.ll_picture_2);
		btn_delete = (Button) findViewById(R.id.btn_delete);

		findViewById(R.id.rl_time).setOnClickListener(this);
		findViewById(R.id.rl_upload_pic).setOnClickListener(this);
		pop = new WPopupWindow(this);
		toolbar.inflateMenu(R.menu.addtion);
		toolbar.getMenu().getItem(0).setTitle("保存");
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean handled = true;
				switch (item.getItemId()) {
				case R.id.item_addtion:
					// Both the check date and the remark must be non-empty before anything is
					// sent; pictures are optional.
					if (StringUtils.isEmpty(tv_check_time.getText().toString())
							|| StringUtils.isEmpty(et_info.getText().toString())) {
						Toast.makeText(AddDiagnosesActivity.this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
					} else {
						// A save is already running, so only the wait dialog is shown again.
						if (!saveEnable) {
							Toast.makeText(AddDiagnosesActivity.this, "正在保存中...", Toast.LENGTH_SHORT).show();
							showWaitDialog("正在保存");
						} else {
							showWaitDialog("正在保存");
							saveEnable = false;
							// preSave also regenerates fileNames, which uploadFiles relies on once
							// the record is accepted.
							httpUtil.post(preSave(), new HttpCallBack() {
								@Override
								public void onFailure(int errorNo, String strMsg) {
									super.onFailure(errorNo, strMsg);
									WLog.log("onFailure:" + strMsg);
									hideWaitDialog();
									saveEnable = true;
									Toast.makeText(AddDiagnosesActivity.this, "网络异常,保存失败", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(String result) {
									super.onSuccess(result);
									ResultBean bean = JsonUtil.parseJsonObject(result);
									// Only result code 1 counts as saved. The pictures are
									// uploaded after the record, so the saved record already names
									// files that are not on the server yet.
									if (bean.getResultCode() == 1) {
										uploadFiles();
									} else {
										hideWaitDialog();
										saveEnable = true;
										Toast.makeText(AddDiagnosesActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}

					}
					break;
				default:
					handled = false;
					break;
				}
				return handled;
			}
		});

		// With no "diagnose" extra the screen creates a new record; otherwise it edits the passed
		// bean and shows its stored pictures and values. executeFilePath has to run before
		// addServerImageViews, which reads serverFileNames.
		if (getIntent().getExtras() == null
				|| getIntent().getExtras().getSerializable("diagnose") == null) {
			setActionBarTitle("新增诊疗记录");
			bean = new DiagnosesBean();
		} else {
			setActionBarTitle("修改诊疗记录");
			bean = (DiagnosesBean) getIntent().getExtras().getSerializable("diagnose");
			executeFilePath(bean.getFilePath());
			addServerImageViews();
			tv_check_time.setText("" + DateUtil.convertServerDate(bean.getInsert_date(), "yyyy-MM-dd"));
			et_info.setText("" + bean.getRemark());
			btn_delete.setVisibility(View.VISIBLE);
			btn_delete.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_time:
			DialogUtil.showDatePickDialog(AddDiagnosesActivity.this, DateUtil.getDateJustDate(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// DatePicker months are zero-based, hence the +1. The text is
							// year-month-day with no zero padding, and preSave sends it as the
							// insert date.
							tv_check_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						}
					});
			break;
		case R.id.rl_upload_pic:
			pop.showListItemChoicePopupWindow(getWindow().getDecorView(),
					getResources().getStringArray(R.array.arr_picture), new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (position == 0) {
								// The limit of six counts stored pictures plus new ones: with four
								// stored and two new, a seventh is refused.
								if (serverFileNames.size() + list_file.size() < 6) {
									selectPicFromCamera();
								} else {
									Toast.makeText(AddDiagnosesActivity.this, "一次最多上传六张图片，请删除部分图片再添加",
											Toast.LENGTH_SHORT).show();
								}

							} else if (position == 1) {
								if (serverFileNames.size() + list_file.size() < 6) {
									selectPicFromLocal();
								} else {
									Toast.makeText(AddDiagnosesActivity.this, "一次最多上传六张图片，请删除部分图片再添加",
											Toast.LENGTH_SHORT).show();
								}
							}
							pop.dismiss();

						}
					});
			break;
		case R.id.btn_delete:
			// Only a record that already has a server id can be deleted; for a record without one
			// the tap does nothing.
			if (!StringUtils.isEmpty(bean.getId())) {
				deleteById(bean.getId());
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				updateImageViews();
				break;
			case REQUEST_PICTURE:
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						setPicByUri(selectedImage);
					}
				}
				break;
			}
		} else if (requestCode == REQUEST_CAMERA) {
			// Any non-OK result from the camera takes back the file entry that selectPicFromCamera
			// appended before launching it.
			list_file.remove(list_file.size() - 1);
		}
	}

	/**
	 * 照相获取图片
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.isExistsSdcard()) {
			String st = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(AddDiagnosesActivity.this, st, Toast.LENGTH_SHORT).show();
			return;
		}
		// The photo is named from the user name and the current time in milliseconds, so repeated
		// captures get distinct files; mkdirs makes sure the image folder exists before the camera
		// writes to it.
		File photoPath = new File(PathUtil.getInstance().getImagePath(), AppContext.getInstance().getUserName()
				+ System.currentTimeMillis() + ".jpg");
		photoPath.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoPath)),
				REQUEST_CAMERA);
		// Added before the camera returns so updateImageViews can take it as the last entry in
		// list_file; a cancelled capture takes it out again.
		list_file.add(photoPath);
	}

	/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Before KitKat a generic image GET_CONTENT intent is used; from KitKat on, the gallery is
		// picked through the media store's external images URI.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_PICTURE);
	}

	/**
	 * 把得到的图片绑定到控件上显示
	 */

	private void setPicByUri(Uri selectedImage) {
		// There are two ways to get a file path. A media-store cursor gives it in the DATA column
		// of its first row; with no cursor, the URI's own path is taken as a file path and must
		// exist.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		String notFoundText = getResources().getString(R.string.cant_find_pictures);
		File file;
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			// A missing path or the literal text "null" means the picture can't be found, so
			// nothing is added.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(AddDiagnosesActivity.this, notFoundText, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			file = new File(picturePath);
			list_file.add(file);
		} else {
			file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(AddDiagnosesActivity.this, notFoundText, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			list_file.add(file);
		}
		updateImageViews();
	}

	private void updateImageViews() {
		// Shows the last entry of list_file, which is the one just appended by setPicByUri or
		// selectPicFromCamera; a file that does not exist gets no view.
		final File file = list_file.get(list_file.size() - 1);
		if (file != null && file.exists()) {
			final PhotoView img = new PhotoView(this);
			img.setImage(true, file.getAbsolutePath());
			img.setOnPhotoViewListener(new PhotoView.OnPhotoViewListener() {
				@Override
				public void onPhotoDeleteListener() {
					// Removing the File object rather than an index keeps the remaining entries of
					// list_file in pick order.
					list_file.remove(file);
					if (img.getParent().equals(ll_picture_1)) {
						ll_picture_1.removeView(img);
					} else {
						ll_picture_2.removeView(img);
					}
				}
			});
			// The first row takes three pictures and every further one goes to the second row; for
			// example, the fourth picture added lands in ll_picture_2.
			if (ll_picture_1.getChildCount() < 3) {
				ll_picture_1.addView(img);
			} else {
				ll_picture_2.addView(img);
			}
		}
	}

	private void addServerImageViews() {
		for (int i = 0; i < serverFileNames.size(); i++) {
			final PhotoView img = new PhotoView(this);
			img.setImage(false, serverFileNames.get(i));
			img.setOnPhotoViewListener(new PhotoView.OnPhotoViewListener() {
				@Override
				public void onPhotoDeleteListener() {
					// Dropping the name from serverFileNames keeps it out of the filePath sent by
					// the next save.
					serverFileNames.remove(img.getImgPath());
					if (img.getParent().equals(ll_picture_1)) {
						ll_picture_1.removeView(img);
					} else {
						ll_picture_2.removeView(img);
					}
				}
			});
			if (ll_picture_1.getChildCount() < 3) {
				ll_picture_1.addView(img);
			} else {
				ll_picture_2.addView(img);
			}
		}
	}

	private void executeFilePath(String filepaths) {
		if (!StringUtils.isEmpty(filepaths)) {
			// String.split drops trailing empty strings, so a stored value such as "a.jpg;b.jpg;"
			// written by concatFiles yields exactly two names.
			String[] files = filepaths.split(";");
			for (int i = 0; i < files.length; i++) {
				serverFileNames.add(files[i]);
			}
		}
	}

	/**
	 * Builds the filePath: stored names first, then one generated name per new file, each followed
	 * by ';'. With stored names a and b and one new file, it gives "a;b;" plus the name for index
	 * 0 and a final ';', and fileNames then holds just that new name.
	 */
	private String concatFiles() {
		StringBuilder builder = new StringBuilder();
		fileNames.clear();
		for (int i = 0; i < serverFileNames.size(); i++) {
			String fileName = serverFileNames.get(i);
			builder.append(fileName);
			builder.append(";");
		}
		for (int i = 0; i < list_file.size(); i++) {
			// The generated name depends on the index i, which is what keeps each name paired with
			// list_file.get(i).
			String fileName = FileNameUtil.getDiagnoseName(i);
			builder.append(fileName);
			builder.append(";");
			fileNames.add(fileName);
		}
		return builder.toString();
	}

	private ZrqRequest preSave() {
		ZrqRequest request = new ZrqRequest("SaveDiagnosehistory");
		// Doctor and patient ids come from app storage and fall back to "0" when none is stored.
		bean.setDrid(AppContext.get("key_doctor_id", "0"));
		bean.setFilePath(concatFiles());
		bean.setInsert_date(tv_check_time.getText().toString());
		bean.setPatientId(AppContext.get("key_patient_id", "0"));
		bean.setRemark(et_info.getText().toString());
		request.put(bean);
		return request;
	}

	private void deleteById(String id) {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("DeleteDiagnosehistory");
		request.put("ID", id);
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				hideWaitDialog();
				ResultBean resultBean = JsonUtil.parseJsonObject(result);
				// Only result code 1 closes the screen; any other code or a network failure keeps
				// it open.
				if (resultBean.getResultCode() == 1) {
					Toast.makeText(AddDiagnosesActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(AddDiagnosesActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				hideWaitDialog();
				Toast.makeText(AddDiagnosesActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void uploadFiles() {
		if (fileNames.size() != 0) {
			for (int i = 0; i < fileNames.size(); i++) {
				// All tasks share count and uploadFailed, so completion is judged only when the
				// last callback arrives, in whatever order the uploads finish.
				UploadTask task = new UploadTask(new UploadTask.OnFinishedListener() {
					@Override
					public void onFinish(boolean result) {
						count++;
						if (!result) {
							uploadFailed = true;
						}
						// When the last upload reports, the screen closes whatever the outcome.
						// For example, with two files where one fails, count reaches 2 and the
						// failure message is shown before finishing.
						if (count == fileNames.size()) {
							hideWaitDialog();
							saveEnable = true;
							Toast.makeText(AddDiagnosesActivity.this, uploadFailed ? "图片上传失败" : "保存成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
				// Stops starting tasks if list_file has fewer entries than fileNames.
				if (list_file.size() <= i) {
					return;
				}
				task.execute(AppContext.get("key_server_ip", "203.0.113.10"), "/Diagnosehistory",
						list_file.get(i).getAbsolutePath(), fileNames.get(i));
			}
		} else {
			// No new pictures means the saved record is already complete.
			hideWaitDialog();
			saveEnable = true;
			Toast.makeText(AddDiagnosesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
