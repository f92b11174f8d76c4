/*
 * Lets the user write an article with a title, body text, a channel picked from a bottom sheet and
 * up to six album photos, then submits it to the server. The channel list must come in the
 * launching intent under "channel", or the screen closes at once. Without photos the article is
 * posted straight to one endpoint. With photos, a task callback redraws each one 720 pixels wide
 * into a temporary JPEG and hands the list to UploadHandler. UploadHandler picks a single-file or
 * multi-file endpoint, and on a success code the temporary files are deleted and the activity
 * finishes.
 */
package com.taltetro.angui.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ChannelListAdapter;
import com.taltetro.angui.adapter.PhotoAdapter;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.ArticleChannel;
import com.taltetro.angui.util.AlbumImageEngine;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httpbase.TaskCallback;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import photo.picker.album.AlbumLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Uses BaseUi for toasts, progress, task starts and the handler returned by createHandler. Request
 * code 1234 serves both the album launch and the image-preparing task.
 */
public class ArticleAddActivity extends BaseUi {
	Toolbar toolbar;
	
	EditText titleInput;
	EditText contentInput;
	TextView themeText;
	RelativeLayout themeLayout;
	
	RecyclerView photoRecycler;
	GridLayoutManager gridManager;
	IntPairListener photoListener;
	ArrayList<Photo> photos;
	PhotoAdapter photoAdapter;
	
	ImageView submitButton;
	
	/**
	 * Set once from the intent; the channel sheet shows this list and a tapped row is looked up in
	 * it by position.
	 */
	ArrayList<ArticleChannel> channels;
	/**
	 * Stays null until a channel row is tapped, and validateInput refuses to submit while it is
	 * null.
	 */
	ArticleChannel selectedChannel;
	
	/**
	 * Filled by validateInput and read later by buildArticleParams, so the parameters are only
	 * built after a successful validation.
	 */
	String content;
	String title;
	
	/**
	 * Resized copies sent with the request; kept so they can be deleted once the server reports
	 * success.
	 */
	private List<PickedImage> pickedImages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_add);
		// bindViews must run first because initPhotoList and setListeners use the views it finds.
		bindViews();
		initPhotoList();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		contentInput = null;
		titleInput = null;
		themeText = null;
		themeLayout = null;
		toolbar = null;
		photoRecycler = null;
		gridManager = null;
		photoListener = null;
		photos = null;
		photoAdapter = null;
		submitButton = null;
		channels = null;
		selectedChannel = null;
		content = null;
		title = null;
		pickedImages = null;
	}
	
	private void initPhotoList() {
		Intent i = getIntent();
		try {
			// An unchecked cast: a missing extra gives null and a wrong type throws, and both lead
			// to the finish path below.
			channels = (ArrayList<ArticleChannel>) i.getSerializableExtra("channel");
		} catch (Exception e) {
			channels = null;
			e.printStackTrace();
		}
		if(channels == null) {
			showToast("获取数据出错");
			finish();
			return;
		}
		gridManager = new GridLayoutManager(this, 3);
		photoRecycler.setLayoutManager(gridManager);
		photos = new ArrayList<>();
		// Action 2 opens the album if storage can be read, otherwise it asks for permission;
		// action 1 removes the photo at the given position.
		photoListener = new IntPairListener() {

			@Override
			public void onValuesChanged(int position, int action) {
				// 2：选择图片，1：删除指定位置的图片
				if(action == 2) {
					if(hasStoragePermission()) {
						AlbumBuilder builder = AlbumLauncher.createAlbum(ArticleAddActivity.this, false, false,
								AlbumImageEngine.getInstance());
						builder.setFileProviderAuthority("com.taltetro.angui.fileprovider");
						// Limits the pick to six and passes the current list so earlier picks
						// start out selected; the result replaces the whole list in
						// onActivityResult.
						builder.setCount(6);
						builder.setSelectedPhotos(photos);
						builder.start(1234);
					}
					else {
						showPermissionDialog();
					}
				}
				if(action == 1) {
					photos.remove(position);
					photoAdapter.notifyDataSetChanged();
				}
			}
		};
		
		// The adapter holds this same list object, so in-place changes plus notifyDataSetChanged
		// refresh the grid.
		photoAdapter = new PhotoAdapter(this, photos, photoListener);
		
		photoRecycler.setAdapter(photoAdapter);
		
		AlbumLauncher.prepare(this);
	}
	
	private void setListeners() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View p) {
				onBackPressed();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View p) {
				if(validateInput()) {
					submitArticle();
				}
			}
		});
		themeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View p) {
				showChannelDialog();
			}
		});
	}
	
	/**
	 * Builds a fresh sheet on each tap; tapping row n stores channels.get(n), shows its name and
	 * closes the sheet.
	 */
	private void showChannelDialog() {
		BottomSheetDialog channelDialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);
		
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_channel, null);
		ListView listView = view.findViewById(R.id.lv_dlg_channel);
		ChannelListAdapter adapter = new ChannelListAdapter(getContext(), channels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedChannel = channels.get(position);
				themeText.setText(selectedChannel.getName());
				channelDialog.dismiss();
			}
		});
		channelDialog.setContentView(view);
		channelDialog.show();
	}
	
	/**
	 * Checks content, then title, then channel, and stops at the first one missing with a toast.
	 * Whitespace-only text passes, because TextUtils.isEmpty only tests for null or zero length.
	 */
	private Boolean validateInput() {
		content = contentInput.getText().toString();
		if(TextUtils.isEmpty(content)) {
			showToast("请输入内容");
			return false;
		}
		title = titleInput.getText().toString();
		if(TextUtils.isEmpty(title)) {
			showToast("请输入标题");
			return false;
		}
		if(selectedChannel == null) {
			showToast("请选择主题");
			return false;
		}
		return true;
	}
	
	/**
	 * Type is 3 when the content starts with "http" and 1 otherwise. pictureCount counts picked
	 * photos, not the ones that survived resizing. date and commentDate are formatted from one
	 * Date, so they match.
	 */
	private HashMap<String, Object> buildArticleParams() {
		HashMap<String, Object> param = new HashMap<>();
		param.put("uid", UserSession.userId);
		param.put("channelId", selectedChannel.getId());
		param.put("title", title);
		if(isUrl(content)) {
			param.put("type", 3);
		}
		else {
			param.put("type", 1);
		}
		param.put("content", content);
		param.put("addTime", 0);
		param.put("pictureCount", photos == null ? 0 : photos.size());
		param.put("commentCount", 0);
		param.put("likes", 0);
		param.put("readCount", 0);
		param.put("isActive", 0);
		param.put("isHot", 0);
		param.put("isTop", 0);
		
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		param.put("date", sdf.format(date));
		param.put("commentDate", sdf.format(date));
		return param;
	}
	
	private void bindViews() {
		contentInput = (EditText) findViewById(R.id.et_activity_article_add_content);
		titleInput = (EditText) findViewById(R.id.et_activity_article_add_title);
		themeText = (TextView) findViewById(R.id.tv_activity_article_add_theme);
		themeLayout = (RelativeLayout) findViewById(R.id.rl_activity_article_add_theme);
		toolbar = (Toolbar) findViewById(R.id.toolbar_activity_article_add);
		photoRecycler = (RecyclerView) findViewById(R.id.rv_activity_article_add);
		submitButton = (ImageView) findViewById(R.id.iv_activity_article_add_submit);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("知识");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Only read access to external storage is checked; no write permission is asked for.
	 */
	private boolean hasStoragePermission() {
		return androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") ==
			PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Returns null when the file is missing or decoding throws; BitmapFactory.decodeFile also
	 * returns null for data it cannot decode.
	 */
	private Bitmap decodeBitmap(String file) {
		File f = new File(file);
		if(!f.exists()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at full size with no sampling, in RGB_565.
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			return BitmapFactory.decodeFile(file, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The request code 225 is matched in onRequestPermissionsResult; the dialog has only a confirm
	 * button.
	 */
	private void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		StringBuilder msg = new StringBuilder();
		msg.append("安规题库\n");
		msg.append("需要存储权限选取照片");
		builder.setMessage(msg.toString());
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ActivityCompat.requestPermissions(ArticleAddActivity.this,
					                                  new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					                                  225
					                                  );
				}
			});
		
		builder.create().show();
	}

	@Override
	protected BaseUiHandler createHandler() {
		return new UploadHandler(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 225) {
			// On a grant the album opens with the same settings as a tap, so the user does not
			// have to tap again.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AlbumBuilder builder = AlbumLauncher.createAlbum(ArticleAddActivity.this, false, false,
						AlbumImageEngine.getInstance());
				builder.setFileProviderAuthority("com.taltetro.angui.fileprovider");
				builder.setCount(6);
				builder.setSelectedPhotos(photos);
				builder.start(1234);
			}
			else {
				showToast("未获取到权限");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK pick is taken; a cancelled album leaves the current photos as they are.
		if(requestCode == 1234 && resultCode == RESULT_OK) {
			ArrayList<Photo> res = data.getParcelableArrayListExtra(AlbumLauncher.RESULT_PHOTOS);
			// Clearing and refilling keeps the list object the adapter holds, instead of replacing
			// it.
			photos.clear();
			photos.addAll(res);
			
			photoAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onTaskComplete(int requestCode, HttpResponse resp) {
		// All three submit codes are handled alike. The response code string is parsed as an
		// integer and 0 means success; on failure the temporary files are kept.
		super.onTaskComplete(requestCode, resp);
		switch(requestCode) {
			case 1057:
			case 1058:
			case 1059:
		        int code = Integer.parseInt(resp.getCode());
				if(code == 0) {
		        	showToast("添加成功，等待审核");
					deleteTempImages(pickedImages);
					pickedImages = null;
		        	finish();
				}
				else {
					showToast("失败，请重试");
				}
		        break;
		}
	}
	
	private void submitArticle() {
		// With no photos the article goes straight to request 1057, with no progress shown from
		// here.
		if(photos == null || photos.size() == 0) {
			startTaskWithParams(1057, "file/article/addArticle0", buildArticleParams());
			return;
		}
		
		showProgress();
		
		// The callback's onComplete resizes the photos and sends the list as message 1234, so the
		// upload request is started by UploadHandler.
		taskRunner.sendGet(1234, new TaskCallback() {

				@Override
				public void onComplete() {
					super.onComplete();
					List<PickedImage> paths = buildPickedImages();
					Message m = new Message();
					m.what = 1234;
					m.obj = paths;
					getHandler().sendMessage(m);
				}

			}, 0);
	}
	
	/** 获得图片文件可用于传输的路径 **/
	private List<PickedImage> buildPickedImages() {
		// Photos that fail to decode or save are skipped, so the list can be shorter than photos
		// or empty, and the handler reports an empty list as a failure. Each source bitmap is
		// recycled after its copy is written.
		List<PickedImage> paths = new ArrayList<>();
		for(Photo p : photos) {
			Bitmap bm = decodeBitmap(p.path);
			if(bm == null) {
				continue;
			}
			PickedImage newImg = saveResizedImage(bm, p.path);
			if(newImg != null) {
				paths.add(newImg);
			}
			bm.recycle();
		}
		return paths;
	}

	private void deleteTempImages(List<PickedImage> paths) {
		// A null or empty list does nothing; only entries flagged temporary are removed from disk.
		if(paths == null || paths.size() == 0) {
			return;
		}
		for(PickedImage p : paths) {
			if(p.temporary) {
				File tf = new File(p.path);
				if(tf.exists()) {
					tf.delete();
				}
			}
		}
	}

	/**
	 * The width is fixed at 720 and the height keeps the aspect ratio, so the image is scaled up
	 * or down. The file is named by the MD5 of the source path plus the source's extension, so the
	 * same source always maps to the same file. Returns null if writing fails; the new bitmap is
	 * recycled either way.
	 */
	public PickedImage saveResizedImage(Bitmap bitmap, String originPath) {
		final int toW = 720;
		int toH = 0;

		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();
		// For example, 1080×1920 gives a ratio of about 1.777, so toH = (int)(720 × 1.777…) =
		// 1280.
		float ratio = (float) bitmapH / bitmapW;
		toH = (int) (toW * ratio);
		String fn = HttpUtil.md5(originPath);
		String newPath = StoragePaths.imagesDir +
			File.separator + fn + "." + getFileExtension(originPath);
		
		Bitmap newImgBm = Bitmap.createBitmap(toW, toH, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newImgBm);
		Rect src = new Rect(0, 0, toW, toH);
		// A null source rectangle draws the whole bitmap stretched into the destination rectangle,
		// and the output is JPEG at quality 100.
		canvas.drawBitmap(bitmap, null, src, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		newImgBm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		try {
			File file = new File(newPath);
			// Creates the images directory on first use, before the stream opens.
			if(!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(baos.toByteArray());
				fos.flush();
			}
			baos.close();
			return new PickedImage(newPath, true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			newImgBm.recycle();
		}
		return null;
	}

	private String getFileExtension(String file) {
		// Takes the last segment after a dot, lowercased: "x/a.PNG" gives "png". A name with no
		// dot returns the whole string lowercased.
		String[] fi = file.split("\\.");
		return fi[fi.length - 1].toLowerCase();
	}

	boolean isUrl(String text) {
		// The "http" test alone also matches "https".
		return text.startsWith("https") || text.startsWith("http");
	}
	
	private class UploadHandler extends BaseUiHandler {
		public UploadHandler(BaseUi u) {
			super(u);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null or empty list is reported as a failure with no request made. Otherwise the
			// list is stored so the temporary files can be deleted after the response.
			if(msg.what == 1234) {
				List<PickedImage> list = null;
				try {
					list = (List<PickedImage>) msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(list == null || list.isEmpty()) {
					showToast("失败，请重试");
					return;
				}
				pickedImages = list;
				List<String> files = new ArrayList<>();
				for(PickedImage pi : list) {
					files.add(pi.path);
				}
				//根据列表长度判断提交给哪个接口
				if(files.size() == 1) {
					startTaskWithParamsList(1058, "file/article/addArticle1", buildArticleParams(), files);
				}
				else {
					startTaskWithParamsList(1059, "file/article/addArticle2", buildArticleParams(), files);
				}
			}
		}
	}
	
	/**
	 * temporary marks files this screen created itself and may delete after upload.
	 */
	private class PickedImage {
		public String path;
		public boolean temporary;
		
		public PickedImage(String path, boolean tmp) {
			this.path = path;
			this.temporary = tmp;
		}
	}
}
