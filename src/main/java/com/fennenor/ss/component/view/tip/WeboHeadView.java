/*
 * Shows the header of a member's WeBo space: author name, optional signature, avatar and cover
 * background. The constructor builds the cache key, inflates view_zone, and then initData fills in
 * the author from ContactUtil and calls getWbPhoto. getWbPhoto first shows the cover URL cached
 * under lnKey, then asks the server for the current cover, and caches and reloads it only if it
 * differs. When the page owner is viewing it in WeBoActivity, tapping the cover opens a dialog to
 * pick and crop a picture. The host must forward onActivityResult, which previews the crop and
 * then chains sendBgPic (upload) with setWbPhoto (register the file id).
 */
package com.fennenor.ss.component.view.tip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.imageselect.assist.SelectAttachEnum;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.UpFileData;
import com.fennenor.ss.data.net.wq.webo.WeBoSetData;
import com.fennenor.ss.modules.wq.webo.WeBoActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.data.LocalNetPath;
import com.sytevio.utils.view.CommonImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class WeboHeadView extends LinearLayout implements View.OnClickListener {
	
	private CommonImageView ivBg, ivHead;
	private TextView tvAuthor, tvSign; 
	/**
	 * Cache key for the cover URL; with mid "m1" and coId "c1" the constructor turns it into
	 * "head|m1|c1".
	 */
	private String lnKey = "head";
	private LinearLayout rlView; 
	private SharedDetailTitleActivity ctx;
	private String mid;
	/**
	 * Kept as a field so the option listener can dismiss it.
	 */
	private Dialog mBgDialog;
	private String coId;
	/**
	 * The constructor always overwrites this with its argument.
	 */
	boolean isShowSign = false; //个性签名不显示
	
	/**
	 * @param ctx
	 * @param mid 父页面mid
	 * @param coId 父页面coid
	 */
	public WeboHeadView(SharedDetailTitleActivity ctx, AttributeSet attrs,
			String mid, String coId, boolean isShowSign) {
		
		super(ctx, attrs);
		this.ctx = ctx;
		this.mid = mid;
		this.coId = coId;
		this.isShowSign = isShowSign;
		// The key is finished before initData, because getWbPhoto reads it.
		lnKey = lnKey + "|" + mid + "|" + coId;
		// initView must come before initData, since initData writes into the inflated views.
		initView();
		initData();
	}
	
	public WeboHeadView(SharedDetailTitleActivity ctx, String mid, String coId, boolean isShowSign) { 
		this(ctx, null, mid, coId, isShowSign);
	}
	
	public void initView() { 
		rlView = (LinearLayout) ((LayoutInflater) ctx
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_zone, null);
		rlView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT)); 
		
		ivBg = (CommonImageView) rlView.findViewById(R.id.ivBg); 
		ivHead = (CommonImageView) rlView.findViewById(R.id.ivHead); 
		tvAuthor = (TextView) rlView.findViewById(R.id.tvAuthor); 
		tvSign = (TextView) rlView.findViewById(R.id.tvSign); 
		
		addView(rlView);
	}
	
 

	private void initData() {
		SelData tCm = ContactUtil.getCMByMid(mid, coId, false, true);
		
		if(tCm != null){
			
			if(StrUtil.notEmptyOrNull(tCm.getmName()))
				tvAuthor.setText(tCm.getmName());
			
			String sign = tCm.getsSign();
			if(StrUtil.notEmptyOrNull(sign) && isShowSign){
				tvSign.setText(sign);
				
				ViewUtils.showView(tvSign);
			}else{
				ViewUtils.hideView(tvSign);
			}
			
			if(StrUtil.notEmptyOrNull(tCm.getmLogo())){
				ctx.getBitmapUtil().loadRound(ivHead, tCm.getmLogo(),
					EnumData.ImageThumbTypeEnums.THUMB_MIDDLE
							.value());
			}else{
				ctx.getBitmapUtil().load(ivHead, ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
			} 
		
		} else {
			// With no contact the author text is cleared and the default avatar is loaded; tvSign
			// visibility is left unchanged.
			tvAuthor.setText("");
			ctx.getBitmapUtil().load(ivHead, ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
		}
		
		
		// On the owner's page the avatar goes to XUtil.iconClickZone; on any other page it goes to
		// XUtil.viewContact.
		if(canClick()){ 
			XUtil.iconClickZone(ctx, ivHead, mid, coId); 
		}else{
			XUtil.viewContact(ctx, ivHead, mid, coId);
		}
		
		// Only the owner gets a cover click, which onClick sends to showBgDlg.
		if(canClick())
			ViewUtils.bindClickListenerOnViews(this, ivBg);
		
		getWbPhoto(); 
	}
	

	@Override
	public void onClick(View v) {
		if(v == ivBg)
			showBgDlg();
	}
	
	private void getWbPhoto(){ 
		
		// The cached URL is shown at once, before the server replies.
		String str = LnUtil.getNetpath(lnKey, EnumData.AttachType.PICTURE.value());
		
		if(StrUtil.notEmptyOrNull(str)) 
			ctx.getBitmapUtil().load(ivBg, str, EnumData.ImageThumbTypeEnums.THUMB_BIG.value());
		
		// Captured for the callback: if the server URL matches it (ignoring case), both saving and
		// reloading are skipped.
		final String cachedPath = str;
		
		ServiceParams params = new ServiceParams(EnumData.RequestType.WEBO_PHOTO_GET.order());
		params.setHasCoId(false);
		params.setmCoId(this.coId);
		params.put("memberId", this.mid);
		
		// The fallback cover depends on ownership and is used when the server returns no photo or
		// the request errors. A result that is not a success leaves the current cover untouched.
		int noBgDefault = R.drawable.zone_bg;
		
		if(!canClick())
			noBgDefault = R.drawable.zone_bg_other;
		
		final int defaultBg = noBgDefault;
		
		UserService.getDataFromServer(params, new ServiceRequester(ctx) {
			
			@Override
			public void onResult(ResultEx result) {
				if(result.isSuccess()){
					
					WeBoSetData photoData = result.getDataObject(WeBoSetData.class);
					
					if(photoData != null){
						if(StrUtil.notEmptyOrNull(photoData.getPhoto())){
							
							if(StrUtil.notEmptyOrNull(cachedPath)
									&& cachedPath.equalsIgnoreCase(photoData.getPhoto())){
								L.e("相同不刷新界面，直接返回");
							}else{
								LocalNetPath tmLocalNetPath = new LocalNetPath(lnKey,
										photoData.getPhoto(),
										EnumData.AttachType.PICTURE.value());
								LnUtil.saveData(tmLocalNetPath);
								
							ctx.getBitmapUtil().load(ivBg, photoData.getPhoto(), EnumData.ImageThumbTypeEnums.THUMB_BIG.value());	
							}
							
						}else
							ivBg.setImageResource(defaultBg);
					}else
						ivBg.setImageResource(defaultBg);
				}
			}
			
			@Override
			public void onError(Integer errCode) {
				ivBg.setImageResource(defaultBg);
			}
		});
	}
	
	private boolean canClick() {
		// True only when mid is non-empty, equals the host's mid ignoring case, and the host is a
		// WeBoActivity.
		return !StrUtil.isEmptyOrNull(this.mid)
				&& this.mid.equalsIgnoreCase(ctx.getMid())
				&& ctx instanceof WeBoActivity;
	}
	
	
	protected void showBgDlg() {
		OnClickListener dgClick = new OnClickListener() { 

			@Override
			public void onClick(View v) {
				mBgDialog.dismiss();
				// The clicked item's tag is read as its index; only index 0, the single "更换相册封面"
				// option, starts the WEBO_HEADER crop picker.
				int which = (Integer) v.getTag();
				switch (which) {
				case 0:
					SelectMediaUtils.addPicWithCrop(ctx,
							SelectAttachEnum.CropTypeEunm.WEBO_HEADER.value());
					break; 
				}
			} 
		};
		
		
		mBgDialog = DialogUtil.initLongClickDialog(ctx, "", new String[]{"更换相册封面"}, dgClick);
		mBgDialog.show();
	}
	
	/**
	 * 处理裁切后的文件
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Acts only on RESULT_OK with request code 311; all other results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) { 
				case 311:
					{
					final String avaStr = SelectMediaUtils.getCropPath(SelectAttachEnum.CropTypeEunm.WEBO_HEADER.value());
							
					String realStr = ImageDownloader.Scheme.FILE.wrap(avaStr);
					
					// The cache entry is cleared first so the loader does not show an older image
					// stored under the same file path, then the crop is previewed before the
					// upload.
					SytevioApplication.getInstance().getBitmapUtil().clearCache(realStr);
					
					SytevioApplication.getInstance().getBitmapUtil().load(this.ivBg, realStr, null);
					
					sendBgPic(EnumData.RequestType.WEBO_UPLOAD_PHOTO.order(), EnumData.RequestType.WEBO_PHOTO_SET.order(), avaStr);
					}
					break; 
			}

		}
	}
	
	/**
	 * 图盘开始上传图片
	 * 
	 * @param up_file_itype
	 * @param set_photo_itype
	 * @param path
	 */
	public void sendBgPic(final int up_file_itype, final int set_photo_itype, final String path) {
		try {
			ServiceParams params = new ServiceParams(up_file_itype);

			// If the file cannot be opened, the exception is caught below and printed, and no
			// upload happens.
			InputStream inputStream = new FileInputStream(new File(path));

			if (inputStream != null) { 
				params.put("uploadFile", inputStream,
						StrUtil.getPhotoFileName(), "image/jpeg");
				params.put("fileType", ""+EnumData.AttachType.PICTURE.value());
				params.setHasCoId(false);

				UserService.getDataFromServerForUpFile(true,
								params,
								new ServiceRequester(ctx, ""
										+ set_photo_itype) {

									@Override
									public void onResult(ResultEx result) {
										if (result.isSuccess()
												&& this.getId()
														.equalsIgnoreCase(
																""
																		+ set_photo_itype)) {
											UpFileData upFile = result.getDataObject(UpFileData.class);
											
											if(upFile != null 
													&& StrUtil.notEmptyOrNull(upFile.getId())){ 
												// The second request registers the uploaded file id
												// as the cover.
												setWbPhoto(upFile.getId(), set_photo_itype);
											}	
										}

									}

									@Override
									public void onError(Integer errCode) {
										super.onError(errCode);
									}
								});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setWbPhoto(final String fileId, final int set_photo_itype){  
		ServiceParams params = new ServiceParams(set_photo_itype);
		
		params.put("fileId", fileId);
		
		// Tagged with fileId; the success toast appears only when the id matches, and errors are
		// ignored.
		UserService.getDataFromServer(params, new ServiceRequester(ctx, fileId) {
			
			@Override
			public void onResult(ResultEx result) {
				if(this.getId().equals(fileId) && result.isSuccess()){
					L.toastShort("相册背景,设置成功~");
				}
			}
			
			@Override
			public void onError(Integer errCode) {
				
			}
		});
	}
}
