/*
 * Checks whether the expansion (OBB) file for the installed app version exists with the expected
 * size and MD5, and opens GoogleObbActivity when it does not. One shared instance is set up by
 * init, which reads the public key and salt from manifest meta-data and the expected size and MD5
 * from the obb.json asset. checkObb must follow init, since the check uses the context, activity
 * and file list that init stores. The check runs on a background thread and then posts its outcome
 * to the main thread, where the listener receives NEED_DOWLOAD or GO_GAME.
 */
package com.zenderia.google.obb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

public class GoogleObbUtil {
    String TAG = "GoogleObbUtil";
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    protected static GoogleObbUtil mInstance = null;
    protected Activity mActivity = null;
    protected Context mContext = null;
    protected String mPulicKey = "";
    protected byte[] SALT = new byte[] {};
    protected String obbName = "";
    protected CheckObbListener mCallBack = null;
    /**
     * Stays empty until loadInfo succeeds; with no entries the check loop does nothing and GO_GAME
     * is reported.
     */
    protected XAPKFile[] xApks = new XAPKFile[]{};

    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        public final String mFileMD5;

        public XAPKFile(boolean isMain, int fileVersion, long fileSize,
                 String fileMD5) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileMD5 = fileMD5;
            mFileSize = fileSize;
        }
    }

    /**
     * Of these values, this class only ever sends NEED_DOWLOAD and GO_GAME.
     */
    public enum checkObbResult{
        NEED_DOWLOAD,
        GO_GAME,
        SD_NULL,
        DOWNLOAD_FAILED,
        DOWNLOAD_SUC,
        USER_CANCEL;
    }

    private GoogleObbUtil(){

    }
    public String getPublicKey() {
        return mPulicKey;
    }

    public byte[] getSALT() {
        return SALT;
    }

    public static GoogleObbUtil getInstance() {
        if(mInstance == null){
            mInstance = new GoogleObbUtil();
        }
        return mInstance;
    }

    public interface CheckObbListener {
        void checkResult(checkObbResult rsp);
    }

    /**
     * Builds a single main-file entry tied to the installed versionCode, so the expected OBB file
     * name follows the app version. Any failure, such as a missing asset, bad JSON or a missing
     * key, returns false and leaves xApks unchanged.
     */
    public boolean loadInfo(Activity ctx){
        try {
            InputStream is = ctx.getAssets().open("obb.json");
            // The whole asset is assumed to be available and read in one call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String obbJson = new String(buffer);

            ApplicationInfo appInfo = ctx.getApplicationInfo();
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(appInfo.packageName, 0);
            int versionCode = pInfo.versionCode;
            JSONObject root = new JSONObject(obbJson);
            long obbFileSize = root.getLong("size");
            String obbMd5 = root.getString("md5");
            xApks = new XAPKFile[1];
            xApks[0] = new XAPKFile(true,versionCode, obbFileSize, obbMd5);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Missing meta-data keys are only logged, and init still goes on to load obb.json.
     */
    public void init(Activity ctx) {
        setActivity(ctx);
        setContext(ctx);
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),PackageManager.GET_META_DATA);

            // With no meta-data at all, both keys are reported missing below.
            Bundle metaData = ai.metaData != null ? ai.metaData : Bundle.EMPTY;
            //get public key
            String public_key = metaData.getString(ai.packageName+".PublicKey");
            if (public_key != null) {
                mPulicKey = public_key;
            }
            else{
                Log.e(TAG, "lack app public key");
            }

            //get salt
            String salt = metaData.getString(ai.packageName+".Salt");
            if (salt != null){
                // The salt is a comma-separated list of signed byte values, so "1,-2,3" gives {1,
                // -2, 3}; each item must parse as a byte in -128..127.
                String[] saltList = salt.split(",");
                SALT = new byte[saltList.length];
                for (int i = 0; i < saltList.length; i++) {
                    SALT[i] = Byte.parseByte(saltList[i]);
                }
            }
            else{
                Log.e(TAG, "lack app salt");
            }
            //load obb info from obb.json file in asset
            if (!loadInfo(ctx)){
                Log.e(TAG, "load obb.json failed");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting to the main looper makes the listener run on the main thread. Nothing happens before
     * init has set the context, and the listener is read when the post runs.
     */
    public void notifyCheck(final checkObbResult result){
        if (mContext != null){
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallBack != null) {
                        mCallBack.checkResult(result);
                    }
                }
            });
        }
    }

    /**
     * check obb
     */
    public void checkObbAsyn(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean result = false;
                // Stops at the first file that is missing or fails the MD5 check; result true
                // means a download is needed.
                for (XAPKFile xf : xApks) {
                    String fileName = Helpers.getExpansionAPKFileName(
                            mContext, xf.mIsMain, xf.mFileVersion);
                    if (!Helpers.doesFileExist(mContext, fileName,
                            xf.mFileSize, false))
                    {
                        Log.i(TAG,"file not exist:"+fileName);
                        result = true;
                        break;
                    }else {
                        // Turns the bare expansion file name into the full path that the MD5 check
                        // reads.
                        String fileName2 = Helpers.generateSaveFileName(mContext, fileName);
                        File f = new File(fileName2);
                        if (!MD5Check.checkMD5(xf.mFileMD5, f)){
                            Log.i(TAG,"md5 is not same:"+xf.mFileMD5);
                            result = true;
                            break;
                        }else {
                            // Reset only when this entry passes both checks, so true reaches the
                            // end only after a break.
                            result = false;
                        }
                    }
                }
                final boolean finalResult = result;
                Handler mainHandler = new Handler(mContext.getMainLooper());
                // notifyCheck posts again, so the listener runs after this runnable has already
                // called startActivity.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult){
                            notifyCheck(checkObbResult.NEED_DOWLOAD);
                            Log.i(TAG,"start activity ...");
                            Intent intent = new Intent(mActivity,GoogleObbActivity.class);
                            mActivity.startActivity(intent);
                            Log.i(TAG,"start activity suc ...");
                        }else {
                            notifyCheck(checkObbResult.GO_GAME);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns at once; the result arrives later through the listener.
     */
    public void checkObb(){
        checkObbAsyn();
    }

    public void setCheckListener(CheckObbListener mCallBack) {
        this.mCallBack = mCallBack;
    }

    private void setActivity(Activity ctx) {
        mActivity = ctx;
    }

    private void setContext(Context ctx) {
        mContext = ctx;
    }

}
