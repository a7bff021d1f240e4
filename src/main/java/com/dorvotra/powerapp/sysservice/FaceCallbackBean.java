/*
 * Holds the outcome of one face capture: a result code, the best and next photos, each paired with
 * an index string of face, quality and action scores, and a cropped copy of the best photo. It
 * implements Serializable, so an instance can be written out as a single object.
 */
package com.dorvotra.powerapp.sysservice;

import java.io.Serializable;

public class FaceCallbackBean implements Serializable{

    int code;  //结果码
    String bestface; //最佳照片
    String bestInfo; //最佳照片索引信息，面部得分、质量得分、操作得分等
    String nextface; //下一张照片
    String nextInfo; //下张照片索引信息，面部得分、质量得分、操作得分等
    /**
     * Cropped form of the best photo, kept apart from bestface so both stay available.
     */
    String clipedBestface; // 裁剪后的最佳照片

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBestface() {
        return bestface;
    }

    public void setBestface(String bestface) {
        this.bestface = bestface;
    }

    public String getBestInfo() {
        return bestInfo;
    }

    public void setBestInfo(String bestInfo) {
        this.bestInfo = bestInfo;
    }

    public String getNextface() {
        return nextface;
    }

    public void setNextface(String nextface) {
        this.nextface = nextface;
    }

    public String getNextInfo() {
        return nextInfo;
    }

    public void setNextInfo(String nextInfo) {
        this.nextInfo = nextInfo;
    }

    public String getClipedBestface() {
        return clipedBestface;
    }

    public void setClipedBestface(String clipedBestface) {
        this.clipedBestface = clipedBestface;
    }
}
