/*
 * Callbacks that deliver camera, picture and file-upload results to a screen as strings.
 */
package com.zalroro.qyxh.app;

public interface CameraDeal {
	void onReceiveCameraResult(String result_camera);
	void onReceivePictureResult(String result_picture);
	void onReceiveUploadFileResult(String result_upload);
}
