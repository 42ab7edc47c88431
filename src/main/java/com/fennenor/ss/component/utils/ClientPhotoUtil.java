/*
 * Connects the PhotoUtil upload hook to the app's request layer so a Bitmap goes through the
 * UserService file-upload call. The bitmap is compressed in memory to JPEG at quality 70 and
 * wrapped in a stream. It is then sent as the "uploadFile" part, with a generated photo file name
 * and the picture attach type in "fileType".
 */
package com.fennenor.ss.component.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.sytevio.utils.PhotoUtil;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.http.core.CustomMultipartEntity;
import com.sytevio.utils.http.core.RequestCallBack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ClientPhotoUtil extends PhotoUtil implements CustomMultipartEntity.ProgressListener {

    public ClientPhotoUtil(Activity context) {
        super(context);
    }

    

	@Override
	public void transferred(float progress) {
	}



	@Override
	public void upLoadBitmap(boolean showDlg, Bitmap bitmap, Integer iType,
			RequestCallBack<?> requester) {
		 // A null bitmap sends nothing, and the callback is never called. requester must really be
		 // a ServiceRequester, or the cast throws ClassCastException.
		 if (bitmap != null) {
           ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
            if(inputStream!=null){
                ServiceParams params = new ServiceParams(iType);
                params.put("uploadFile", inputStream, StrUtil.getPhotoFileName(), "image/jpeg");
                params.put("fileType", EnumData.AttachType.PICTURE.value() + "");
                
               
                UserService.getDataFromServerForUpFile(showDlg,params, (ServiceRequester) requester);
            }
        }
		
	}

    

}
