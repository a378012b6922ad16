/*
 * Replaces the version-update dialog. Unless style 3 is chosen it defers to the superclass;
 * otherwise it builds a ConfirmDialog from the version title and message, and its confirm button
 * calls dealAPK. The static fields are global and read when the dialog is shown, so changes take
 * effect only on later shows.
 */
package cn.alrarex.app.view;

import com.allenliu.versionchecklib.core.VersionDialogActivity;

/**
 * 版本更新提示界面。WelcomeActivity 在开始检查前设置下面三个静态开关。
 * 样式 3 用本应用的 ConfirmDialog 显示标题和更新内容，“立即更新”交给 dealAPK；其他样式用库的默认对话框。
 */
public class CustomVersionDialogActivity extends VersionDialogActivity {

	/** 对话框样式 */
	public static int customVersionDialogIndex = 3;
	/** 是否使用自定义下载界面 */
	public static boolean isCustomDownloading = false;
	/** 是否强制更新：强制时对话框不能用返回键关闭 */
	public static boolean isForceUpdate = false;

	@Override
	protected void showVersionDialog() {
		if (customVersionDialogIndex != 3) {
			super.showVersionDialog();
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setDialogContent(getVersionTitle() + "\n" + getVersionUpdateMsg());
		dialog.setButtonText("立即更新", "取消");
		dialog.setOnDialogConfirmClickListener(new ConfirmDialog.DialogConfirmClickListener() {
			@Override
			public void onConfirm() {
				dealAPK();
			}
		});
		// A forced update disables Back, and touches outside never cancel, so in that case only
		// the two buttons close the dialog.
		dialog.setCancelable(!isForceUpdate);
		dialog.setCanceledOnTouchOutside(false);
		// 对话框关闭（取消或更新）时结束本界面
		dialog.setOnDismissListener(this);
		// Storing the dialog in the inherited versionDialog field lets the superclass's code reach
		// this dialog.
		versionDialog = dialog;
		dialog.show();
	}
}
