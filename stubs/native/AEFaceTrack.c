/*
 * Stand-in for the face vendor's native library libAEFaceTrack, which cannot be had here.
 * It does no tracking: TrackerInit keeps the parameters, and TrackFaces hands back the box
 * (four ints) of face best_i from several_face, or 0 when best_i is outside it.
 */
#include <jni.h>
#include <stdlib.h>

static jfloat *tracker_params = NULL;
static jsize tracker_param_count = 0;

JNIEXPORT void JNICALL
Java_com_syrirex_android_util_recog_FaceTrackUtil_TrackerInit(JNIEnv *env, jobject self, jfloatArray parameters)
{
    free(tracker_params);
    tracker_param_count = (*env)->GetArrayLength(env, parameters);
    tracker_params = malloc(sizeof(jfloat) * (tracker_param_count > 0 ? tracker_param_count : 1));
    (*env)->GetFloatArrayRegion(env, parameters, 0, tracker_param_count, tracker_params);
}

JNIEXPORT jint JNICALL
Java_com_syrirex_android_util_recog_FaceTrackUtil_TrackFaces(JNIEnv *env, jobject self, jbyteArray image,
        jint width, jint height, jintArray several_face, jint best_i, jintArray result)
{
    jsize faces = (*env)->GetArrayLength(env, several_face) / 4;
    jint box[4];
    if (best_i < 0 || best_i >= faces)
        return 0;
    (*env)->GetIntArrayRegion(env, several_face, best_i * 4, 4, box);
    (*env)->SetIntArrayRegion(env, result, 0, 4, box);
    return 1;
}
