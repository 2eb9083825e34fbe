/*
 * Shows remote images in ImageView widgets and keeps a PNG copy of each under a duopinhudong
 * folder on external storage, named by the MD5 of the image URL. MyImageLode and MyImageLode2 look
 * for that copy first and pass an existing one to ImageManager3. Otherwise they call imageLoad or
 * imageLoad2 with storing on, and the completion listener writes the copy so that later calls find
 * it.
 */
package com.melvetra.yuemeclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.melvetra.dlna.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jstel.utils.EncryptUtil;

public class ImageLoad {

	/**
	 * The configuration is rebuilt on each call and handed to the shared ImageLoader singleton.
	 * The drawable is shown while myurl loads. isStorage is unboxed outside the try block, so a
	 * null value throws.
	 */
	public void imageLoad(Context mcontext,final String myurl,ImageView icon,final Boolean isStorage){
	    

	    // NORM_PRIORITY - 2 is 5 - 2 = 3, so loader threads run below normal priority. The MD5
	    // name generator names only the library's own disc cache, not the copy written below.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mcontext)  
	            .threadPriority(Thread.NORM_PRIORITY - 2)  
	            .denyCacheImageMultipleSizesInMemory()  
	            .discCacheFileNameGenerator(new Md5FileNameGenerator())  
	            .tasksProcessingOrder(QueueProcessingType.FIFO)  
	            .build();     
	    ImageLoader imageLoader = ImageLoader.getInstance();
	    imageLoader.init(config);
	    imageLoader.displayImage(myurl,icon,R.drawable.dlna_dianbo_default_image,new ImageLoadingListener() {

			@Override
			public void onLoadingStarted() {
				
			}

			@Override
			public void onLoadingFailed(FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				// cache the loaded image on the SD card, named by the MD5 of its URL
			    if(isStorage){
			    	try {
						String name = myurl;
						// The name must match the one MyImageLode builds from the same URL, or the
						// stored copy is never found.
						String urlname = EncryptUtil.MD5(name) + ".png";
						// This returns null when storage is not mounted. Any error from then on
						// reaches the outer catch, which only prints it.
						String sdcardPath = getSDCardFile();
						File destDir = new File(sdcardPath + File.separator + "duopinhudong"); 
						
						if (!destDir.exists()) {
							// mkdir creates only this last directory and its result is unchecked.
							// If it fails, opening the stream throws.
							destDir.mkdir();
						}

						File file = new File(destDir + File.separator + urlname);
						// An existing copy is never overwritten, so the first image stored for a
						// URL is kept.
						if(!file.exists()){
						// The stream is closed on every path, and a copy that could not be written
						// whole is deleted, so it is never shown as the cached image.
						try (BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(file))) {
							// PNG is lossless, so Bitmap.compress ignores the quality value 80.
							loadedImage.compress(Bitmap.CompressFormat.PNG, 80, bos);
							bos.flush();
						} catch (IOException e) {
							file.delete();
							throw e;
						}
						} 
			    }catch(Exception ex){
			    	ex.printStackTrace();
			    	}
			    }
			}

			@Override
			public void onLoadingCancelled() {
				
			}
	    	
	    });
	 }
	
	/**
	 * This matches imageLoad apart from the channel-logo placeholder, so a change to the storing
	 * logic belongs in both methods.
	 */
	public void imageLoad2(Context mcontext,final String myurl,ImageView icon,final Boolean isStorage){
	    

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mcontext)  
		            .threadPriority(Thread.NORM_PRIORITY - 2)  
		            .denyCacheImageMultipleSizesInMemory()  
		            .discCacheFileNameGenerator(new Md5FileNameGenerator())  
		            .tasksProcessingOrder(QueueProcessingType.FIFO)  
		            .build();     
		    ImageLoader imageLoader = ImageLoader.getInstance();
		    imageLoader.init(config);
		    imageLoader.displayImage(myurl,icon,R.drawable.dlna_channel_logo,new ImageLoadingListener() {

				@Override
				public void onLoadingStarted() {
					
				}

				@Override
				public void onLoadingFailed(FailReason failReason) {
					
				}

				@Override
				public void onLoadingComplete(Bitmap loadedImage) {
					// cache the loaded image on the SD card, named by the MD5 of its URL
				    if(isStorage){
				    	try {
							String name = myurl;
							String urlname = EncryptUtil.MD5(name) + ".png";
							String sdcardPath = getSDCardFile();
							File destDir = new File(sdcardPath + File.separator + "duopinhudong"); 
							
							if (!destDir.exists()) {
								destDir.mkdir();
							}

							File file = new File(destDir + File.separator + urlname);
							if(!file.exists()){
							try (BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(file))) {
								loadedImage.compress(Bitmap.CompressFormat.PNG, 80, bos);
								bos.flush();
							} catch (IOException e) {
								file.delete();
								throw e;
							}
							} 
				    }catch(Exception ex){
				    	ex.printStackTrace();
				    	}
				    }
				}

				@Override
				public void onLoadingCancelled() {
					
				}
		    	
		    });
		 }
	/**
	 * The first call for a URL downloads and stores the image, and later calls take the disk
	 * branch.
	 */
	public void MyImageLode(String CameraipUrl,Context mcontext, final ImageView CameraimageView) {
		String filename = EncryptUtil.MD5(CameraipUrl) + ".png";
		String sdcardPath = getSDCardFile();
       String path = sdcardPath + File.separator + "duopinhudong"  + File.separator + filename;
		File destDir = new File(path);     	
		if (destDir.exists()) {   
				ImageManager3.from(mcontext).displayImage(CameraimageView,path,R.drawable.dlna_camera_default, DipPxUtil.dip2px(mcontext, 80), DipPxUtil.dip2px(mcontext, 120));
		}else{
				imageLoad(mcontext,CameraipUrl,CameraimageView,true);
		}
	}
	/**
	 * Same as MyImageLode, but it passes 60 by 60 and falls back to imageLoad2.
	 */
	public void MyImageLode2(String CameraipUrl,Context mcontext, final ImageView CameraimageView) {
		String filename = EncryptUtil.MD5(CameraipUrl) + ".png";
		String sdcardPath = getSDCardFile();
       String path = sdcardPath + File.separator + "duopinhudong"  + File.separator + filename;
		File destDir = new File(path);     	
		if (destDir.exists()) {   
				ImageManager3.from(mcontext).displayImage(CameraimageView,path,R.drawable.dlna_camera_default, DipPxUtil.dip2px(mcontext, 60), DipPxUtil.dip2px(mcontext, 60));
		}else{
				imageLoad2(mcontext,CameraipUrl,CameraimageView,true);
		}
	}
	/**
	 * Any state other than MEDIA_MOUNTED, including a read-only mount, yields null.
	 */
	private String getSDCardFile() {
		String sdcard = null;
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

		}

		return sdcard;
	}

}
