/*
 * Provides the form for composing and publishing a chamber activity post with a title, body,
 * publishing scope, an optional cropped cover image and at most one attached picture. The scope
 * comes back from ChooseChamberActScoopActivity and the cover from ImageListActivity, both through
 * onActivityResult. Publishing checks the text, shows a loading dialog and uploads the cover
 * and/or picture one at a time. The upload callbacks store the returned attachment ids in fields
 * and then trigger the final publish request. The coverPath, filePath, coverId and fileId fields
 * are the state shared between these steps.
 */
package com.fennenor.ss.modules.work.chamberact;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.ImageListActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.imageselect.assist.SelectAttachEnum;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.picture.PictureGridView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.bitmap.BitmapDecoder;
import com.sytevio.utils.datastorage.file.FileUtil;
import com.sytevio.utils.view.CommonImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ChamberActNewActivity extends SharedDetailTitleActivity {

    /**
     * Scope codes sent to the server as "scope"; "3" means both internal and external, and the
     * chooser screen builds it when both boxes are ticked.
     */
    public static final String CHAMBER_ACT_TYPE_INTERNAL = "1";   // 内部动态
    public static final String CHAMBER_ACT_TYPE_EXTERNAL = "2";   // 外部动态
    public static final String CHAMBER_ACT_TYPE_ALL = "3";    // 全部


    private TextView tvScope;
    private EditText etTitle;
    private PictureGridView pictrueView;
    private EditText etContent;
    private Dialog mLoadingDialog;
    private String title;
    private String content;
    private ChamberActNewActivity ctx;
    /**
     * Starts as internal, so a post whose scope was never changed is published as internal.
     */
    private String scopeParam = CHAMBER_ACT_TYPE_INTERNAL;
    /**
     * Request codes that onActivityResult uses to tell the two results apart; any other code goes
     * on to SelectMediaUtils for the picture grid.
     */
    public static final int REQUEST_CODE_GET_COVER_PIC = 0x1234;
    public static final int REQUEST_CODE_GET_SCOPE_TYPE = 0x4526;

    private CommonImageView ivCover;

    /**
     * The paths are set by cover selection and by publishCover; sendPic clears the ids, and the
     * upload callbacks fill them.
     */
    private String coverPath = null;
    private String filePath = null;
    private String fileId = null;
    private String coverId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chamber_act_new);
        ctx = this;
        initView();

    }

    private void initView() {

        mLoadingDialog = DialogUtil.commonLoadingDialog(this, "正在发布，请稍候...");

        // Shows the cover row, which is also bound below as the click target that opens cover
        // selection.
        ViewUtils.showViews(this, R.id.tablerow_newbuisness_image);

        String title = "发布动态";
        String btnText = "发布";
        sharedTitleView.initTopBanner(title, btnText);

        tvScope = (TextView) findViewById(R.id.tv_chamber_act_scoop);
        ivCover = (CommonImageView) findViewById(R.id.iv_newbuisness_image);
        etTitle = (EditText) findViewById(R.id.et_newbuisness_title);
        etContent = (EditText) findViewById(R.id.et_newbuisness_content);

        etTitle.setHint("标题");
        etContent.setHint("正文");

        initPicView();

        int[] viewIds = {R.id.tv_chamber_act_scoop, R.id.tablerow_newbuisness_image};
        ViewUtils.bindClickListenerOnViews(this, this, viewIds);
    }

    @Override
    public void onClickDo(View v) {

        // The left title button clears the app-wide selected image list before closing, so the
        // next picker starts empty.
        if (v == sharedTitleView.getButtonLeft()) {
            backDo();
            finish();
        } else if (v == sharedTitleView.getButtonStringRight()) {
            publishChamberAct();
        } else if (v.getId() == R.id.tv_chamber_act_scoop) {
            modifyScope();
        } else if (v.getId() == R.id.tablerow_newbuisness_image) {
            modifyActCover();
        }

    }

    private void modifyActCover() {
        HashMap<String, String> paramMap = new HashMap<String, String>();

        // Requests one picture, cropped with the USER_AVATAR crop type; onActivityResult reads the
        // crop path with the same type value, so the two must match.
        paramMap.put("select_size", "1");
        paramMap.put("select_type", "" + EnumData.AttachType.PICTURE.value());
        paramMap.put("crop", SelectAttachEnum.CropEnum.YES.value());
        paramMap.put("crop_type", "" + SelectAttachEnum.CropTypeEunm.USER_AVATAR.value());

        ctx.startToActivityForResult(ImageListActivity.class, paramMap, REQUEST_CODE_GET_COVER_PIC);
    }

    private void modifyScope() {
        Intent intent = new Intent(this, ChooseChamberActScoopActivity.class);
        // Passes the current code so the chooser can pre-tick the matching boxes.
        intent.putExtra(ChooseChamberActScoopActivity.KEY_CHAMBER_ACT_SCOPE_PARAM, scopeParam);
        startActivityForResult(intent, REQUEST_CODE_GET_SCOPE_TYPE);
    }

    private void updateScopeText() {

        String scopeText = "";

        // scopeParam must not be null here, because a switch on a null String throws
        // NullPointerException; an unknown code leaves the label empty.
        switch (scopeParam) {
            case CHAMBER_ACT_TYPE_INTERNAL:
                scopeText = "内部动态";
                break;

            case CHAMBER_ACT_TYPE_EXTERNAL:
                scopeText = "外部动态";
                break;

            case CHAMBER_ACT_TYPE_ALL:
                scopeText = "内部动态，外部动态";
                break;

            default:
                break;
        }

        tvScope.setText(scopeText);

    }

    private void publishChamberAct() {

        // Stored in fields because doRealPublish reads them later, from an upload callback rather
        // than from this call.
        title = etTitle.getText().toString();
        content = etContent.getText().toString();

        if (StrUtil.isEmptyOrNull(title)) {
            L.toastShort("请输入标题");
            return;
        }

        if (StrUtil.isEmptyOrNull(content)) {
            L.toastLong("请输入正文");
            return;
        }

        // Only the first added path is uploaded; the grid is created with 1 in initPicView.
        ArrayList<String> addedPaths = pictrueView.getAddedPaths();
        if (StrUtil.listNotNull(addedPaths)) {
            filePath = addedPaths.get(0);
        }

        // The dialog stays up until an error callback or the publish response closes it.
        switchLoadingDialog(true);

        sendPic();

    }

    private void sendPic() {

        // Resetting the ids lets PicRequester's "id still empty" checks start over when publishing
        // is retried after an error.
        coverId = null;
        fileId = null;

        // Neither path set means publishing directly; both set chains two uploads through
        // PicRequester; exactly one set uses onePicRequester.
        if (StrUtil.isEmptyOrNull(coverPath) && StrUtil.isEmptyOrNull(filePath)) {
            doRealPublish();
        } else if (StrUtil.notEmptyOrNull(coverPath) && StrUtil.notEmptyOrNull(filePath)) {
            upLoadPicture(coverPath, PicRequester);
        } else if (StrUtil.notEmptyOrNull(coverPath)) {
            upLoadPicture(coverPath, onePicRequester);
        } else if (StrUtil.notEmptyOrNull(filePath)) {
            upLoadPicture(filePath, onePicRequester);
        }
    }

    /**
     * Runs twice per publish. The first result has coverPath set and coverId empty, so it is
     * stored as coverId and filePath is uploaded with this same requester. On the second result
     * coverId is no longer empty, so the first branch is skipped, the id becomes fileId and the
     * post is published.
     */
    ServiceRequester PicRequester = new ServiceRequester() {

        @Override
        public void onResult(ResultEx result) {

            AttachmentData fileData = result.getDataObject(AttachmentData.class);

            if (StrUtil.notEmptyOrNull(coverPath) && StrUtil.isEmptyOrNull(coverId)) {
                coverId = fileData.getId();

                upLoadPicture(filePath, PicRequester);

            } else if (StrUtil.notEmptyOrNull(filePath) && StrUtil.isEmptyOrNull(fileId)) {
                fileId = fileData.getId();

                doRealPublish();
            }
        }

        @Override
        public void onError(Integer errCode) {
            super.onError(errCode);
            switchLoadingDialog(false);
        }
    };

    /**
     * Used when only one of the two paths is set; onSingleFileUploaded works out which id the
     * result fills.
     */
    ServiceRequester onePicRequester = new ServiceRequester() {

        @Override
        public void onResult(ResultEx result) {

            AttachmentData fileData = result.getDataObject(AttachmentData.class);

            onSingleFileUploaded(fileData.getId());

        }

        @Override
        public void onError(Integer errCode) {
            super.onError(errCode);
            switchLoadingDialog(false);
        }
    };

    /**
     * 上传文件
     *
     * @param filePath
     */
    public void upLoadPicture(String filePath, ServiceRequester serviceRequester) {

        if (L.D) {
            L.e(filePath);
        }

        // All uploads use the WEBO_UP_FILE request type; the file itself is added as a stream part
        // below.
        ServiceParams tmpParams = new ServiceParams(EnumData.RequestType.WEBO_UP_FILE.order());

        try {
            InputStream inputStream;
            File tmp = new File(filePath);
            // The log line below reports this value as kilobytes, so it is compared against the
            // limits in the same unit.
            double fileSize = FileUtil.getFileOrFilesSize(filePath, 2);

            if (L.D) {
                L.i("文件大小：" + fileSize + "kb");
            }

            int maxFileSize = GlobalConstants.MAX_FILE_SIZE;
            // A substring test on the string form of the app's selected-source list; a match marks
            // a picture chosen as original and raises the limit to 5000.
            if (SytevioApplication.getInstance().getSelectedSourceList().toString().contains(filePath)) {
                if (L.D) {
                    L.e("用户选择上传原图");
                }
                maxFileSize = 5000;
            }

            // Example: with a limit of 5000, a 6000 kb file is decoded down-sampled with the
            // bounds 720 by 1280 and re-encoded as JPEG at quality 30 into memory, while a 300 kb
            // file is streamed unchanged.
            if (fileSize > maxFileSize) {
                if (L.D) {
                    L.i("文件太大，压缩");
                }

                Bitmap bm = BitmapDecoder.decodeSampledBitmapFromFile(filePath, 720, 1280);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                inputStream = new ByteArrayInputStream(baos.toByteArray());

                if (L.D) {
                    int len = baos.toByteArray().length / 1024;
                    L.e(StrUtil.formatFileSize("" + len));
                }
                try {
                    // The JPEG bytes are already copied out of the bitmap, so recycling it does
                    // not affect the stream that gets uploaded.
                    bm.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (L.D) {
                    L.i("原图上传");
                }

                inputStream = new FileInputStream(tmp);
            }
            tmpParams.put("fileType", EnumData.AttachType.PICTURE.value() + "");
            String mime = "image/jpeg";
            tmpParams.put("fileType", "1");
            tmpParams.put("uploadFile", inputStream, tmp.getName(), mime);

        } catch (Exception e) {
            e.printStackTrace();
        }

        UserService.getDataFromServerForUpFile(false, tmpParams, serviceRequester);
    }

    /**
     * Relies on sendPic choosing onePicRequester only when exactly one path is set: a set
     * coverPath means the id is the cover's, otherwise it is the picture's.
     */
    private void onSingleFileUploaded(String fileDataId) {
        if (StrUtil.notEmptyOrNull(coverPath)) {
            coverId = fileDataId;
        } else if (StrUtil.notEmptyOrNull(filePath)) {
            fileId = fileDataId;
        }

        doRealPublish();
    }

    /**
     * Runs last in every publish path. It sends the text, the member and company ids and the
     * scope, and adds coverId and fileId only when an upload filled them.
     */
    private void doRealPublish() {
        ServiceParams params = new ServiceParams(EnumData.RequestType.CHAMBER_ACT_NEW.order());
        params.put("title", title);
        params.put("content", content);
        params.put("mid", getMid());
        params.put("mCoId", SytevioApplication.getgMCoId());
        params.put("scope", scopeParam);

        if (StrUtil.notEmptyOrNull(coverId)) {
            params.put("coverId", coverId);
        }

        if (StrUtil.notEmptyOrNull(fileId)) {
            params.put("fileId", fileId);
        }

        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx result) {
                switchLoadingDialog(false);

                // On success it returns RESULT_OK to the caller and leaves through onBackPressed,
                // which also clears the selected images; a response without success only closes
                // the dialog.
                if (result.isSuccess()) {
                    L.toastShort("动态发布成功！");
                    setResult(RESULT_OK);

                    onBackPressed();
                }
            }

            @Override
            public void onError(Integer errCode) {
                switchLoadingDialog(false);
                super.onError(errCode);
            }
        });
    }

    private void initPicView() {
        LinearLayout llPic = (LinearLayout) findViewById(R.id.ll_newbuisness_pic);
        // The 1 passed here matches the single picture that publishChamberAct reads.
        pictrueView = new PictureGridView(ctx, 1);
        llPic.addView(pictrueView);

        // Shows the initial scope label before the user opens the chooser.
        updateScopeText();
    }

    /**
     * Passing false cancels the dialog if it exists; a null dialog makes this do nothing.
     */
    private void switchLoadingDialog(boolean flag) {
        if (mLoadingDialog != null) {
            if (flag && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.cancel();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so the cover, the scope and the grid keep their current
        // values.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_GET_COVER_PIC) {

                String avaStr = SelectMediaUtils.getCropPath(SelectAttachEnum.CropTypeEunm.USER_AVATAR
                        .value());
                String realStr = ImageDownloader.Scheme.FILE.wrap(avaStr);
                // Clearing the cached bitmap for this file URI makes the loader decode the new
                // crop instead of showing an older image cached under the same URI.
                SytevioApplication.getInstance().getBitmapUtil().clearCache(realStr);
                SytevioApplication.getInstance().getBitmapUtil().load(ivCover, realStr, null);
                coverPath = avaStr;

            } else {
                if (requestCode == REQUEST_CODE_GET_SCOPE_TYPE) {

                    // A scope result without data leaves scopeParam unchanged and also skips the
                    // media handling below.
                    if(data == null) return;

                    scopeParam = data.getStringExtra(ChooseChamberActScoopActivity.KEY_CHAMBER_ACT_SCOPE_PARAM);
                    updateScopeText();
                }
                // Lets the shared media helper apply picture selections from the grid to
                // pictrueView.
                SelectMediaUtils.onMediaResult(ctx, pictrueView, requestCode, resultCode,
                        data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the screen starts closing; it covers both the system back key and the close
        // after a successful publish.
        backDo();
    }

    private void backDo() {
        SytevioApplication.getInstance().getSelectedImgs().clear();
    }

}
