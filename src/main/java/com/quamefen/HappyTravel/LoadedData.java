/*
 * Prepares the game's data on first launch by extracting entries under "assets/" from the
 * installed APK into FULL_PATH, then switches the activity to the game layout. The constructor
 * builds a Handler on the UI thread. If the marker file already exists it sends emRun at once.
 * Otherwise RunUnpacking shows the progress layout and starts a worker thread that runs UnzipData:
 * getSize counts the entries to extract, and UnzipFile writes them and creates the marker. On
 * emRun the handler appends "assets/" to FULL_PATH, sets the main layout and stores the GL view
 * and the banner in DemoActivity. On emClose it shows an error dialog that finishes the activity.
 */
package com.quamefen.HappyTravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class LoadedData {
	private static final String TAG = "LoadedData";
	
	public static final String ServerPATH   = "http://downloads.example/data/";
	public static final String ArchiveName ="data.zip";
	/**
	 * Suffix of the marker file, PATH + "data.zip_loaded". It is created only after a complete
	 * extraction, and if it exists extraction is skipped.
	 */
	public static final String ArchiveLoadedName = "_loaded";
	
	public static String PATH = "";
	protected int FILESIZE;

	static boolean fileExist;
	static boolean arcExist;
	static boolean load_ok = false;

	private static ProgressBar bar;
	private static TextView text_title, text;

	/**
	 * Static, so the progress layout and its views are looked up only once per process.
	 */
	static boolean set_content = false;

	public LoadedData(Context _context)
	{	context = _context;
		
		// A copy taken before emRun appends "assets/" to FULL_PATH. Entries keep their own
		// "assets/" prefix, so files end up under FULL_PATH + "assets/".
		PATH = DemoActivity.FULL_PATH;
		
		// Created while onCreate runs, so messages are handled on the UI thread. The worker thread
		// in RunUnpacking only posts emRun or emClose here.
		mGLRunHandler = new Handler()
		{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == emRun)
			{
			// Appended before setContentView, so the GL surface created from the layout, and its
			// renderer, see the path that includes "assets/".
			DemoActivity.FULL_PATH = DemoActivity.FULL_PATH + "assets/";
			((Activity) context).setContentView(R.layout.main);
			DemoActivity.mGLView = ((Activity) context).findViewById(R.id.main_open_gl);
			
			DemoActivity.adview_banner = ((Activity) context).findViewById(R.id.advertising_banner_view);
			DemoActivity.adview_banner.addMobclixAdViewListener(new MobclixAdViewListener() {
				public void onSuccessfulLoad(MobclixAdView adView){
					
				}

				public void onFailedLoad(MobclixAdView adView, int errorCode) {
					
				}
				
				public void onCustomAdTouchThrough(MobclixAdView adView, String func) {
					
				}
				
				public void onAdClick(MobclixAdView adView) {
					
				}

				public String keywords() {
					return null;
				}
				
				public String query() {
					return null;
				}

				public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationId) {
					return false;
				}
				});
			
			// Set only on the emRun path.
			load_ok = true;
			}
			else
			if(msg.what == emClose)
			{
				AlertDialog dialogConnectClose = new AlertDialog.Builder(context).create();

				dialogConnectClose.setTitle("Error");
				dialogConnectClose.setMessage("Can not connect to server");

				dialogConnectClose.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((Activity) context).finish();
					}
				});

				dialogConnectClose.show();
			}
	      }
		};

		// If the marker exists, nothing is extracted and the game layout is shown as soon as the
		// handler runs.
		if(new File(PATH+ArchiveName+ArchiveLoadedName).exists()){
			mGLRunHandler.sendEmptyMessage(emRun);
		} else {
			// With arcExist true, the layout check in RunUnpacking depends only on whether the APK
			// file exists.
			arcExist = true;
			RunUnpacking();
		}
	}
	
	//
	public void UnzipFile(String file) { //распаковываем zip с данными
		// Runs on the worker thread. It extracts each entry whose first path component is "assets"
		// (case ignored) and skips all others.
		Log.i(TAG, "UnzipFile = "+file);

		try (ZipFile zip = new ZipFile(file)) {

                Enumeration<? extends ZipEntry> entries = zip.entries();
                for(int i=0;i<zip.size();i++) {
                    boolean inAssets = false;
                    ZipEntry entry = entries.nextElement();
                String path = entry.getName();
                int count=0;
                // Each '/' marks a directory prefix, and these are created in order because mkdir
                // makes one level. For "assets/img/a.png" it creates PATH+"assets" and then
                // PATH+"assets/img". For "res/x.png", setting ii to the length stops the scan at
                // the first '/', so the entry is skipped. An entry with no '/' is skipped too.
                for(int ii=0;ii<path.length();ii++) {
                    if(path.charAt(ii)=='/') {
                        if(path.substring(0, ii).compareToIgnoreCase("assets")==0&&count==0) inAssets=true;
                        if(inAssets) new File(PATH+path.substring(0, ii)).mkdir();
                        else ii = path.length();
                        count++;
                    }
                }

                if (inAssets) {
                    BufferedInputStream in;
                    BufferedOutputStream out;
                    if(entry.isDirectory())
                        new File(PATH+entry.getName()).mkdir();
                    else {
                        in = new BufferedInputStream(zip.getInputStream(entry));
                        out = new BufferedOutputStream(new FileOutputStream(PATH + entry.getName()));
                        try {
                            IOUtils.copy(in, out);
                        } finally {
                            out.close();
                            in.close();
                        }
                    }
                    // One step per extracted entry, matching the count from getSize. The text
                    // update is posted to the UI thread because the TextView belongs to it.
                    bar.setProgress(bar.getProgress()+1);
                    ((DemoActivity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            setTextUnpacking();
                        }
                    });
                }
            }

            // Reached only when every entry succeeds. After an exception no marker exists, so the
            // next launch extracts again.
            new File(PATH+ArchiveName+ArchiveLoadedName).createNewFile();
		}
	    catch (Exception e) {
            // Any failure sends emClose and sets unzip_error. The worker thread checks unzip_error
            // after UnzipData returns, so emRun is not sent as well.
            Log.e("myGame","Unzip error! MSG: " +e.toString()+"    "+e.getMessage());
            mGLRunHandler.sendEmptyMessage(emClose);
            unzip_error = true;

	    }
	}
	
	//
	public void UnzipData(){ 
		// Runs on the worker thread started by RunUnpacking.
		fileExist = new File(apkFilePath).exists();
		if(fileExist) {
			
			if(fileExist)
			maxSize += getSize();
			
			Log.i(TAG, "maxSize = "+maxSize);
			// Set here, before UnzipFile counts on, so that a late UI runnable cannot reset it.
			bar.setMax(maxSize);
			bar.setProgress(0);
			((DemoActivity)context).runOnUiThread(new Runnable()
			{
			  public void run() 
			  {
				  text_title.setText("Unpacking...");
				  setTextUnpacking();
			  }
			});
			
			if(fileExist)
			{
				UnzipFile(apkFilePath);
				new File(apkFilePath).delete();
			}
		}
	}
	
	private static void setText()
	{
		DecimalFormat df  = new  DecimalFormat("0");
		DecimalFormat df1 = new  DecimalFormat("0.0");
		// Treats progress as bytes. For example, 5242880 of 10485760 gives "Progress 50% (5.0 Mb /
		// 10.0 Mb)".
		double p    =  100 * bar.getProgress()/((double)bar.getMax());
		double cur = bar.getProgress()/(1024d*1024d);
		double max = bar.getMax() /(1024d*1024d);
		text.setText("Progress "+df.format(p)+"% ("+df1.format(cur)+" Mb / "+df1.format(max)+" Mb)");
	}
	/**
	 * Progress counts entries, not bytes. For example, 3 of 12 gives "Progress 25% (3 / 12)".
	 */
	private static void setTextUnpacking()
	{
		DecimalFormat df  = new  DecimalFormat("0");
		double p    =  100 * bar.getProgress()/((double)bar.getMax());
		double cur = bar.getProgress();
		double max = bar.getMax();
		text.setText("Progress "+df.format(p)+"% ("+df.format(cur)+" / "+df.format(max)+")");
	}
	void setContent()
	{
		// Touches views, so it must run on the UI thread. RunUnpacking calls it from the
		// constructor while onCreate is running.
		if(!set_content) {
			((Activity) context).setContentView(R.layout.loaded);
			
			bar    = ((Activity) context).findViewById(R.id.progressBar1);
			text_title = ((Activity) context).findViewById(R.id.textView1);
			text   = ((Activity) context).findViewById(R.id.textView2);
			
			set_content = true;
		}
	}
	
	/**
	 * Static and increased with +=, so it accumulates across calls within one process.
	 */
	static int maxSize = 0;
	
	/**
	 * Counts entries whose first path component is "assets" (case ignored), directory entries
	 * included, which matches the steps UnzipFile adds. For "assets/", "assets/a.png" and
	 * "lib/x.so" the count is 2. On IOException it returns the count reached so far, or 0 if the
	 * archive could not be opened.
	 */
	int getSize() {
		int size = 0;
		try (ZipFile zip = new ZipFile(apkFilePath)) {
		  
			 Enumeration<? extends ZipEntry> entries = zip.entries();
             for(int i=0;i<zip.size();i++) {
		         ZipEntry entry = entries.nextElement();

	             String path = entry.getName();
				 for (int ii = 0; ii < path.length(); ii++) {
					 if (path.charAt(ii) == '/') {
						 if (path.substring(0, ii).compareToIgnoreCase("assets") == 0) size++;
						 ii = path.length();
					 }
				 }
             }
		}
		catch (IOException e) 
		{
			e.printStackTrace(); 
		}
		return size;
	}
	
	Context context;
	private Handler mGLRunHandler;
	private AlertDialog MyDialog = null;
	private boolean unzip_error = false;

	/**
	 * Message codes for mGLRunHandler.
	 */
	private int emRun        = 0;
	private int emClose        = 1;
    /**
     * Progress dialog that finishes the activity when Back is pressed.
     */
    class MyProgressDialog extends ProgressDialog {

        public MyProgressDialog(Context context) {
            super(context);     }

        @Override
        public void onBackPressed() {
        	((Activity) context).finish();
        }
    }

	/**
	 * Reads the installed APK from sourceDir as the archive and unpacks it. An unknown
	 * package aborts with a RuntimeException.
	 */
	void RunUnpacking()
	{
		PackageManager packMan = context.getPackageManager();
		ApplicationInfo appInfo;
		try {
		    appInfo = packMan.getApplicationInfo("com.example.HappyTravel", 0);
		}
		catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		// Path of the installed APK, which is itself a zip archive, so it can be read as the data
		// archive.
		apkFilePath = appInfo.sourceDir;
		Log.i(TAG, "apkFilePath = "+apkFilePath);
		
		fileExist = new File(apkFilePath).exists();

		// arcExist is set to true before this call, so the progress layout appears only when the
		// APK file exists.
		if(!arcExist || fileExist) {
			setContent();
			Log.i(TAG, "setText");
		}
		
		  	    
		// Extraction runs off the UI thread. emRun is sent once UnzipData returns, unless an
		// extraction error already sent emClose.
		Thread thread0 = new Thread()	{
	  	      public void run(){
	  	      Log.d(TAG, "run()");
	  	  			Log.d(TAG, "UnzipData");
	  				UnzipData();
	  				if(!unzip_error) mGLRunHandler.sendEmptyMessage(emRun);
	  	    }	};
	  	    
	  	    // Priority 3 is below Thread.NORM_PRIORITY (5), so the UI thread takes precedence
	  	    // during extraction.
	  	    thread0.setPriority(3); 
	  	    thread0.start();
	  	    
	  	    if(MyDialog!=null)
				  MyDialog.dismiss();
	}
	
	static String apkFilePath = null;
}
