package com.calravio.pickit.camera;

import android.net.Uri;

import com.calravio.pickit.common.Constants;
import com.calravio.pickit.preview.PreviewActivity;

/**
 * The preview of the camera capture file that LandingActivity names in the extra.
 */
public class CameraPreviewActivity extends PreviewActivity {
	protected Uri pictureUri() {
		return Uri.parse(getIntent().getStringExtra(Constants.CAMERA_CAPTURE_FILE_URI));
	}
}
