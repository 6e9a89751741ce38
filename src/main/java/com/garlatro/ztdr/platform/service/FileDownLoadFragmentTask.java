package com.garlatro.ztdr.platform.service;

import com.garlatro.ztdr.platform.util.FragmentActivity;

/**
 * FileDownLoadTask for the fragment pages: the result goes to FragmentActivity.setResult, then the
 * fragment opens the file (an APK, flag 1, opens the installer).
 */
public class FileDownLoadFragmentTask extends FileDownLoadTask {

	private FragmentActivity fragment;

	public FileDownLoadFragmentTask(String fileName, String dir, String url, FragmentActivity fragment, int flag) {
		super(fileName, dir, url, fragment.getActivity(), flag);
		this.fragment = fragment;
	}

	@Override
	protected void onDownloaded(boolean isSuccess) {
		// setResult toasts the failure itself
		fragment.setResult(isSuccess, 0, localPath, flag);
		if (isSuccess) {
			fragment.openFile();
		}
	}
}
