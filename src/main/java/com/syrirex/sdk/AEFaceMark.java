/*
 * Drives native facial landmark detection through one shared instance: Init loads a model copied
 * from raw resources and sets a ready flag that the detection call checks, and Destory clears that
 * flag and releases the detector.
 */
package com.syrirex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import com.syrirex.android.config.ConfigData;
import com.syrirex.android.util.recog.LandmarkUtil;

public class AEFaceMark {

	private static AEFaceMark mInstance = null;
	private boolean inited = false;

	public static AEFaceMark getInstance() {
		if (mInstance == null)
			mInstance = new AEFaceMark();
		return mInstance;
	}

	public String AEYE_FaceMark_GetVersion() {

		return LandmarkUtil.getInstance().getVersion();
	}

	public long AEYE_FaceMark_Init(Context _Context, Bundle _bundle) {
		String modelpath = ConfigData.copyRawFileToDest(_Context,"detection_model",
				"dat");
		if (LandmarkUtil.getInstance().DetectionInit(modelpath)) {
			inited = true;
			Log.d("AEYE", "AEFaceMark AEYE_FaceMark_Init OK");
		} else {
			inited = false;
			// 11001 marks a failed model load, and the detection call returns the same code until
			// Init succeeds.
			return 11001L;
		}
		return 0;
	}

	public int AEYE_FaceMark(byte[] data, int faceWidth, int faceHeight,
			Rect rect, int[] feature) {

		if (!inited)
			return 11001;
		// The rectangle's edges go to the native call in left, right, top, bottom order, along
		// with the caller's feature array.
		LandmarkUtil.getInstance().DetectLandmarks(data, faceWidth,
				faceHeight, rect.left, rect.right, rect.top, rect.bottom,
				feature);
		return 0;
	}

	public int AEYE_FaceMark_Destory() {
		inited = false;
		LandmarkUtil.getInstance().DetectionDestroy();

		return 0;
	}
}
