package com.zennora.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * 得到缩小的图片的bitmap对象
     * @param filePath   图片路径
     * @param reqLength  图片宽高的最大值（单位：像素）
     * @return 缩小后的图片
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqLength) throws IOException{
        //读取图片的原始尺寸
        InputStream is = new FileInputStream(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        if(is != null){
            is.close();
        }

        //得到缩略图缩小比例
        int sampleSize = 0;
        // Finds the smallest power-of-two shift that brings both sides to reqLength or below. For
        // 4000x3000 with reqLength 1000 this gives shift 2, i.e. inSampleSize 4 and a 1000x750
        // result.
        while ((options.outWidth >> sampleSize) > reqLength || (options.outHeight >> sampleSize) > reqLength) {
            sampleSize++;
        }
        //得到器缩略后的图片对象
        is = new FileInputStream(filePath);
        options.inSampleSize = (int)Math.pow(2.0D, sampleSize);//from 0
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        if(is != null){
            is.close();
        }

        return bitmap;
    }

    /**
     * 保存指定路径的文件的缩小后图片
     * @param originFile  原图路径
     * @param targetFile  目标路径
     * @param reqLength   图片宽高的最大值（单位：像素）
     * @return whether the scaled image was written to the target
     */
    public static boolean saveScaledBitmap(String originFile, String targetFile, int reqLength){
        try{
            //得到图片对象
            Bitmap bmp = decodeSampledBitmap(originFile, reqLength);
            // A file that is no image decodes to null; the target is then left as it is.
            if (bmp == null) {
                return false;
            }

            File file = new File(targetFile);
            // Parent directories are created only when the target does not exist yet. An existing
            // target is deleted before it is rewritten.
            if(!file.exists()){
                File parent = file.getParentFile();
                if(parent != null){
                    parent.mkdirs();
                }
            }else{
                file.delete();
            }

            //保存到指定文件中
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile, false));
            // Always writes JPEG at quality 100, whatever the source format.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            //释放图片对象的内存空间
            if (bmp != null && !bmp.isRecycled()){
                bmp.recycle();
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
