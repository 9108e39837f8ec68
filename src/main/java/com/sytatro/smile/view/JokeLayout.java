/*
 * Displays one joke as a vertical view with its text, a column of images loaded from URLs, and
 * save and share buttons. Callers fill it through setJokeId, setJokeText and setMedia, and
 * clearImg hides the images and the save button so the layout can be reused for a joke without
 * photos. setMedia records the first photo's big URL, which share sends along with a link built
 * from the joke id. saveImages writes each image view's drawn contents to a JPEG file and
 * registers it with the media store and scanner.
 */
package com.sytatro.smile.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.share.Share;
import com.sytatro.share.ShareItem;
import com.sytatro.smile.AbstractActivity;
import com.sytatro.smile.Application;
import com.sytatro.smile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class JokeLayout extends LinearLayout implements View.OnClickListener{

	protected Context 			ctx;
	protected LayoutInflater 	inflater;
	
	protected LinearLayout		listImages;
	protected TextView			jokeText;

	protected LinearLayout		buttonslayout;
	/**
	 * Used only to build the share link; it stays 0 until setJokeId is called.
	 */
	protected int				jokeId;
	

	public final static String SHARE_LINK = "http://www.jokesite.example/";
	public final static String IMG_FOLDER = "/TimeToSmile/";
	
	/**
	 * These replace the layout ids of the save and share buttons in the constructor, so onClick
	 * can switch on them.
	 */
	public static final int BUTTON__ID_SAVE = 0;
	public static final int BUTTON__ID_SHARE = 1;
	
	protected ImageButton 		saveButton;
	protected ImageButton 		shareButton;
	protected ImageButton 		likeButton;
	protected ImageButton 		commentButton;
	
	protected View				bottomPanelSeparator;
	
	/**
	 * URL of the current joke's first photo, or empty when it has none; it is sent as the share
	 * image.
	 */
	protected String imgLink;
	
	public JokeLayout(Context context) {
		super(context);
		
		ctx = context;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.joke_layout, this);
		
		jokeText	 = (TextView) 		findViewById(R.id.jokeText);
		listImages 	 = (LinearLayout) 	findViewById(R.id.listImages);
		buttonslayout= (LinearLayout) 	findViewById(R.id.buttonslayout);
		

		saveButton   = (ImageButton) findViewById(R.id.saveButton);
		saveButton.setId(BUTTON__ID_SAVE);
		saveButton.setOnClickListener(this);		
		// Hidden until setMedia finds at least one photo.
		saveButton.setVisibility(View.GONE);	
				
		shareButton  = (ImageButton) findViewById(R.id.shareButton);
		shareButton.setId(BUTTON__ID_SHARE);
		shareButton.setOnClickListener(this);
		
		likeButton  = (ImageButton) findViewById(R.id.likeButton);
		commentButton= (ImageButton) findViewById(R.id.commentButton);
		
		bottomPanelSeparator = findViewById(R.id.bottomPanelSeparator);
		
		imgLink = "";
	}
	
	public void onClick(View clickedView) {
		switch (clickedView.getId()){
			case BUTTON__ID_SAVE:
				saveImages();
				break;				
			case BUTTON__ID_SHARE:
				share();
				break;
		}
	}	
	
	public void setJokeId(int jokeId){
		this.jokeId = jokeId;
	}
	
	public void setJokeText(String text){
		// Paragraph tags are removed and the remaining markup is rendered by Html.fromHtml. A text
		// of two or fewer characters after stripping hides the text view, so a joke with only
		// images shows no empty text.
		text = text.replaceAll("<p>", "");
		text = text.replaceAll("</p>", "");
		
		if (text.length() > 2){
			jokeText.setText(Html.fromHtml(text));
			jokeText.setVisibility(View.VISIBLE);
			
		}else{
			jokeText.setVisibility(View.GONE);
		}
	}

	public void setMedia(JSONObject joke){
		// A joke without a photos key changes nothing here, so earlier images stay unless clearImg
		// was called first.
		if (joke.has("photos")){
			listImages.removeAllViews();
			imgLink = "";
			
			try {
				JSONArray photos = joke.getJSONArray("photos");
				
				ImageView iv;
				JSONObject photo;
				String imgUrl;
				int childsCount = listImages.getChildCount(); 
				// The views are removed just above, so each photo is shown in a newly created
				// ImageView appended to the column. If src_big is missing or the array is
				// malformed, the loop stops in the catch and the images set so far remain.
				for(int i = 0; i < photos.length();i++){
					photo = photos.getJSONObject(i);
					if (i < childsCount){
						iv = (ImageView) listImages.getChildAt(i);
						iv.setVisibility(View.VISIBLE);
					}else{
						iv = new ImageView(this.ctx);
						iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						iv.setPadding(0, 3, 0, 0);
						iv.setAdjustViewBounds(true);
						listImages.addView(iv);
					}
					
					imgUrl = photo.getString("src_big");
					// Only the first photo's URL is kept for sharing.
					if (imgLink.length() == 0){
						imgLink = imgUrl;
					}
					ImageLoader.getInstance().displayImage(imgUrl, iv, Application.getInstance().getOptions());			
					
				}
				
				// With at least one photo the save button takes the separator's place; clearImg
				// reverses both.
				if (photos.length() > 0){
					saveButton.setVisibility(View.VISIBLE);
					bottomPanelSeparator.setVisibility(View.GONE);
				}					
			} catch (Exception e) {
				System.out.print(e.getMessage());
			}
		}		
	}
	
	public void clearImg(){
		if (listImages.getChildCount() > 0){
			for(int i = 0; i < this.listImages.getChildCount();i++){
				this.listImages.getChildAt(i).setVisibility(View.GONE);
			}
		}

		imgLink = "";
		saveButton.setVisibility(View.GONE);	
		bottomPanelSeparator.setVisibility(View.VISIBLE);
	}
	
	public void saveImages(){

		String folderToSave = "";
		// Images go to the IMG_FOLDER folder under external storage when it is mounted, and under
		// the download cache directory otherwise.
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if(sdCardExist){
			folderToSave = Environment.getExternalStorageDirectory().toString();
		}else{
			folderToSave = Environment.getDownloadCacheDirectory().toString();
		}
		folderToSave += IMG_FOLDER;
    	
		ImageView iv;
		
		for(int i = 0; i < this.listImages.getChildCount();i++){
			iv = (ImageView) this.listImages.getChildAt(i);
			this.SavePicture(i, iv, folderToSave);
		}
		
		// SavePicture catches its own exceptions, so this toast appears after the loop whether or
		// not each file was written.
		Application.getInstance().showToast(this.getContext().getResources().getString(R.string.jokeSaveOK));
	}
	
	public void share(){
		Share sharer = Share.getInstance();
		
		ShareItem si = new ShareItem();
		si.title = getContext().getResources().getString(R.string.app_name);
		si.description = this.jokeText.getText().toString();
		
		// For example, jokeId 42 with language en gives SHARE_LINK followed by
		// en/joke/42?redirect=false.
		si.link = SHARE_LINK+Application.getInstance().getLanguage()+"/joke/"+String.valueOf(this.jokeId)+"?redirect=false";
		si.imgUrl = imgLink;
		
		sharer.openShareDialog(ctx, si);
		
	}

	/**
	 * Writes the view's current drawing to a JPEG named from the current time plus the index,
	 * which keeps files written in the same second apart, then adds the file to the media store.
	 * The analytics call casts ctx to AbstractActivity; with any other context the cast throws
	 * after the file is written, and the exception is only printed.
	 */
	protected void SavePicture(int index, ImageView iv, String folderToSave) {
		Time time = new Time();
		time.setToNow();

		OutputStream fOut = null;
		try {
			File folder = new File(folderToSave);
			if (!folder.exists()){
				folder.mkdirs();
			}
			
			// Fields are zero-padded to a fixed width, so names made at different times differ;
			// Time.month starts at 0.
			String fileName = String.format("%04d%02d%02d%02d%02d%02d%d.jpg", time.year, time.month, time.monthDay, time.hour, time.minute, time.second, index);
			fOut = new FileOutputStream(folder.getAbsolutePath()+"/"+fileName);

			
			iv.setDrawingCacheEnabled(true);
			// The drawing cache is copied into a new bitmap, so compression works on a snapshot of
			// what the view shows now.
			Bitmap bitmap = Bitmap.createBitmap(iv.getDrawingCache());

			// JPEG at quality 85; the stream is also closed in finally if this line or flush fails.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();

			// this to make picture in Gallery
			ContentValues content = new ContentValues();
			content.put(MediaStore.Images.Media.TITLE, fileName);
			content.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
			content.put(MediaStore.Images.Media.DATA, folder.getAbsolutePath()+"/"+fileName);
			ContentResolver resolver = ctx.getContentResolver();
			// The URI returned by this insert is what the scan broadcast below carries.
			Uri uri =
					resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							content);

			getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			
			@SuppressWarnings("unused")
			MediaScannerClient scanClient = new MediaScannerClient(folder.getAbsolutePath()+"/"+fileName);
			
            ((AbstractActivity) ctx).getGaTracker().trackEvent("viral" , "saveImg", "", 1);
		} catch (Exception e) {
			System.out.print(e.getMessage());
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception e) {
					System.out.print(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Connects to the media scanner when constructed, scans the one path once connected, then
	 * disconnects and broadcasts the scanned file's URI. msc is assigned before connect because
	 * the callbacks use it.
	 */
	protected class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
		
		protected MediaScannerConnection msc = null;
		protected String searchPath;
		
		MediaScannerClient(final String path){
			searchPath = path;
			msc = new MediaScannerConnection(ctx, this);
			msc.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			msc.scanFile(searchPath, null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			msc.disconnect();
			getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}
	}
}
