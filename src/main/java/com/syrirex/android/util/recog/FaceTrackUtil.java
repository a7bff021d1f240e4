/*
 * Wraps a native face-tracking library: the class loads it on first use and hands out one lazily
 * created shared instance for calling its native methods.
 */
package com.syrirex.android.util.recog;

public class FaceTrackUtil {
	private static final String VERSION = "";

	protected static FaceTrackUtil m_Instance = null;

	public String getVersion() {

		return VERSION;
	}
	static {
        // Runs when the class loads, before TrackerInit or TrackFaces can be called.
        System.loadLibrary("AEFaceTrack");
    }
	public static FaceTrackUtil getInstance() {
		if (m_Instance == null) {
			m_Instance = new FaceTrackUtil();
		}
		return m_Instance;
	}

	// 传入初始化人脸追踪所需要的参数
	public native void TrackerInit(float[] parameters);

	// 传入检测到的人脸信息，进行人脸追踪
	public native int TrackFaces(byte[] image, int nWidth, int nHeight,
			int[] several_face, int best_i, int[] pResult);
}
